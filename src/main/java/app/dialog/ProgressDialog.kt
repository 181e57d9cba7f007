/*
 * Shows a non-cancelable progress dialog that is sized from the screen width and has a title that
 * can be updated. When the work ends, showSuccess either plays a success animation and closes
 * afterwards or closes at once. Every path then goes through finishWithCallback.
 */
package app.dialog

import android.animation.Animator
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import app.databinding.LoadingStateBinding
import app.storage2.BaseAdActivity
import app.util.ViewAnimator

class ProgressDialog(private val baseActivity: BaseAdActivity) : Dialog(baseActivity) {

    var animate: Boolean
    private val binding: LoadingStateBinding

    /**
     * Runs the callback and then dismisses, but does neither once the activity is destroyed, so a
     * late animation cannot touch a dead window.
     */
    private fun finishWithCallback(callback: (() -> Unit)?) {
        if (!baseActivity.isDestroyed) {
            callback?.invoke()
            dismiss()
        }
    }

    /**
     * When animate is true, the progress bar fades out and the animation view fades in and plays.
     * The callback and dismiss run 700 ms after the animation ends, or at once if it is cancelled.
     */
    fun showSuccess(callback: (() -> Unit)?) {
        binding.titleView.text = ""
        binding.messageView.text = "Done!"
        if (animate) {
            binding.animationView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    val handler = Handler(Looper.getMainLooper())
                    // The delay leaves the finished animation on screen briefly before the dialog
                    // closes.
                    handler.postDelayed({ finishWithCallback(callback) }, 700)
                }

                override fun onAnimationCancel(animation: Animator) {
                    finishWithCallback(callback)
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            ViewAnimator.fadeOut(binding.progressBar, 200) {
                binding.progressBar.visibility = View.GONE
            }
            binding.animationView.visibility = View.VISIBLE
            binding.animationView.playAnimation()
            ViewAnimator.fadeIn(binding.animationView, 200)
        } else {
            // With animation off, the dialog closes and the callback runs right away.
            finishWithCallback(callback)
        }
    }

    fun setMessage(str: String) {
        binding.titleView.text = str
    }

    init {
        animate = true
        binding = LoadingStateBinding.inflate(layoutInflater)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)
        setContentView(binding.root)
        ownerActivity = baseActivity
        val size: Int = context.resources.displayMetrics.widthPixels
        // The content square is three quarters of the screen width, for example 1080 px gives 810
        // px, and the animation is a third of that, 270 px.
        val newSize: Int = size - size / 4
        binding.actionsContainer.layoutParams.width = newSize
        binding.contentContainer.layoutParams.width = newSize
        binding.contentContainer.layoutParams.height = newSize
        val animSize: Int = newSize / 3
        binding.animationView.layoutParams.width = animSize
        binding.animationView.layoutParams.height = animSize
        // INVISIBLE rather than GONE keeps the animation's space reserved, so the layout does not
        // shift when showSuccess reveals it.
        binding.animationView.visibility = View.INVISIBLE
        binding.titleView.text = ""
    }
}
