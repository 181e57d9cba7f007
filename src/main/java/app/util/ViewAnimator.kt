/*
 * Runs short view animations: fades that set alpha and visibility themselves, a slide up from
 * below, and a horizontal shake. Fade-outs report back through onEnd when the animation ends. Each
 * listener is cleared afterwards, so a later animate() on the same view does not call it again.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View

/** The view animations the screens run: fades, show/hide, a slide and the wrong-entry shake. */
object ViewAnimator {
    fun fadeIn(view: View, duration: Long) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        // A null listener drops any end callback that an earlier fade left on this view's
        // animator.
        view.animate().alpha(1f).setDuration(duration).setListener(null)
    }

    fun fadeOut(view: View, duration: Long, onEnd: () -> Unit) {
        view.animate().alpha(0f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                // The view jumps back to opaque at the end unless onEnd hides it, as
                // hideWithAnimation does.
                view.alpha = 1f
                onEnd()
            }
        })
    }

    /** Fades the view out, then leaves it GONE. */
    fun hideWithAnimation(view: View, duration: Long, onEnd: () -> Unit) = fadeOut(view, duration) {
        view.visibility = View.GONE
        onEnd()
    }

    /** Makes the view VISIBLE and fades it in. */
    fun showWithAnimation(view: View, duration: Long, onEnd: () -> Unit) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.animate().setListener(null)
                onEnd()
            }
        })
    }

    fun slideIn(view: View, duration: Long) {
        // Starts a quarter of the display height below its place, e.g. 400 px down on a 1600 px
        // tall display.
        view.translationY = view.resources.displayMetrics.heightPixels / 4f
        view.animate().translationY(0f).setDuration(duration).setListener(null)
    }
}

fun shake(view: View, duration: Long, interpolator: TimeInterpolator) {
    // Offsets in pixels, swinging 25, then 15, then 6 to each side before settling at 0.
    ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).apply {
        this.duration = duration
        this.interpolator = interpolator
        start()
    }
}

fun View.fadeIn(duration: Long) = ViewAnimator.fadeIn(this, duration)
