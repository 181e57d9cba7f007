/*
 * Builds a 4 by 3 grid of buttons with drawable backgrounds inside binding.banner. The grid is
 * sized from the screen width and the aspect ratio of the matriz drawable, and each tap is
 * reported as the button's grid position from 1 to 12. updateLayout picks spacing, width and
 * height for the orientation and column count, then clears and re-adds every button;
 * onConfigurationChanged repeats this for each configuration change the activity receives.
 * onCreate only inflates the layout and sets a scale animation on the passcode display.
 */
package kk.lock

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.databinding.FormSectionBinding
import app.storage2.BaseAdActivity
import app.util.DialogUtil

/**
 * Base screen that lays out a 4x3 grid of pad buttons and forwards the
 * tapped button's number to the listener.
 */
abstract class PinPadActivity : BaseAdActivity() {
    /**
     * Background for each grid cell in order: the entry at index i goes to the button tagged i +
     * 1, so its 12 entries must match the 12 cells addButtons creates.
     */
    protected val buttonBackgrounds: IntArray = intArrayOf(
        R.drawable.btn_minus1,
        R.drawable.btn_1,
        R.drawable.btn_2,
        R.drawable.btn_3,
        R.drawable.btn_4,
        R.drawable.btn_5,
        R.drawable.btn_6,
        R.drawable.btn_7,
        R.drawable.btn_8,
        R.drawable.btn_9,
        R.drawable.btn_delete,
        R.drawable.boton_aa
    )

    private val buttons: ArrayList<Button> = ArrayList<Button>()
    private var buttonHeight: Int = 0
    /**
     * Next tag to hand out; addButton reads entry buttonIndex - 1, so updateLayout sets it back to
     * 1 before each rebuild.
     */
    private var buttonIndex: Int = 0
    private var buttonWidth: Int = 0
    lateinit var binding: FormSectionBinding
    private var spacing: Int = 0

    private var listener: Function1<Int, Unit>? = null

    /**
     * Reads only the drawable's dimensions, since inJustDecodeBounds skips allocating pixels, and
     * keeps its height-to-width ratio. Example: a 300 by 400 bitmap with desiredWidth 150 gives
     * 400 / 300 * 150 = 200.
     */
    private fun getScaledHeight(desiredWidth: Int): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(this.resources, R.drawable.matriz, options)

        val bitmapWidth = options.outWidth
        val bitmapHeight = options.outHeight

        val ratio = bitmapHeight.toFloat() / bitmapWidth
        return (ratio * desiredWidth).toInt()
    }

    /**
     * Places one button by its left and top margins in the container and tags it with its 1-based
     * position, which onButtonClicked reports later.
     */
    private fun addButton(x: Int, y: Int) {
        val btn = Button(this)
        btn.setTag(this.buttonIndex)
        btn.setBackgroundResource(this.buttonBackgrounds[this.buttonIndex - 1])


        btn.setOnClickListener(this@PinPadActivity::onButtonClicked)
        this.buttons.add(btn)
        val params = RelativeLayout.LayoutParams(this.buttonWidth, this.buttonHeight)
        params.leftMargin = x
        params.topMargin = y
        btn.setLayoutParams(params)
        this.binding.banner.addView(btn)
        this.buttonIndex++
    }

    /**
     * A null listener drops the tap; otherwise the tag is parsed back into the Int position from 1
     * to 12.
     */
    private fun onButtonClicked(view: View) {
        if (this.listener != null) listener!!(view.getTag().toString().toInt())
    }

    /**
     * Fills rows top to bottom and columns left to right, with spacing before every cell. Example:
     * width 100 and spacing 4 give x = 4, 108 and 212; with height 120, row 3 sits at y = 360 + 16
     * = 376.
     */
    private fun addButtons() {
        var row = 0
        while (row < 4) {
            var column = 0
            while (column < 3) {
                addButton(
                    this.buttonWidth * column + (column + 1) * this.spacing,
                    this.buttonHeight * row + (row + 1) * this.spacing
                )
                column++
            }
            row++
        }
    }

    fun enableButtons() {
        val it: MutableIterator<Button?> = this.buttons.iterator()
        while (it.hasNext()) {
            val btn = it.next()
            if (btn != null) btn.setEnabled(true)
        }
    }

    fun setListener(listener: Function1<Int, Unit>?) {
        this.listener = listener
    }

    fun disableButtons() {
        val it: MutableIterator<Button?> = this.buttons.iterator()
        while (it.hasNext()) {
            val btn = it.next()
            if (btn != null) btn.setEnabled(false)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FormSectionBinding.inflate(getLayoutInflater())
        setContentView(binding.getRoot())
        setSupportActionBar(binding.editItemToolbar)
        supportActionBar?.setTitle("")
        // Appearing children grow from scale 0 to 1 and disappearing ones shrink from 1 to 0 over
        // 200 ms with no start delay, so changes in the passcode display animate at once. The
        // animators have no target because LayoutTransition applies them to each changing child.
        // Any exception is ignored, and the display is left without these animations.
        try {

            val disappear = ObjectAnimator.ofPropertyValuesHolder(
                null,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.0f)
            )
            disappear.setDuration(200)
            val appear = ObjectAnimator.ofPropertyValuesHolder(
                null,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f)
            )
            appear.setDuration(200)
            val transition = LayoutTransition()
            transition.setAnimator(LayoutTransition.APPEARING, appear)
            transition.setAnimator(LayoutTransition.DISAPPEARING, disappear)
            transition.setDuration(200)
            transition.setStartDelay(LayoutTransition.APPEARING, 0)
            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0)
            transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
            binding.passcodeDisplay.setLayoutTransition(transition)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Width is a fraction of the display width in pixels, and height follows getScaledHeight.
     * Example: portrait with one column on a 1080 px display gives 1080 / 3.5 = 308 px; landscape
     * with one column at 2340 px gives 1170 / 3.8 = 307 px. Column counts other than 1, 2 or 3
     * keep the previous sizes.
     */
    public fun updateLayout() {
        if (DialogUtil.isLandscape(this)) {

            when (DialogUtil.getColumnCount(this)) {
                1 -> {
                    this.spacing = 4
                    this.buttonWidth = ((getResources().getDisplayMetrics().widthPixels / 2) / 3.8f).toInt()
                    this.buttonHeight = getScaledHeight(this.buttonWidth)
                }

                2 -> {
                    this.spacing = 4
                    this.buttonWidth = (getResources().getDisplayMetrics().widthPixels / 3.5f).toInt()
                    this.buttonHeight = getScaledHeight(this.buttonWidth)
                }

                3 -> {
                    this.spacing = 4
                    this.buttonWidth = ((getResources().getDisplayMetrics().widthPixels / 2) / 4.0f).toInt()
                    this.buttonHeight = getScaledHeight(this.buttonWidth)
                }
            }
        } else {

            when (DialogUtil.getColumnCount(this)) {
                1 -> {
                    this.spacing = 4
                    this.buttonWidth = (getResources().getDisplayMetrics().widthPixels / 3.5f).toInt()
                    this.buttonHeight = getScaledHeight(this.buttonWidth)
                }

                2 -> {
                    this.spacing = 4
                    this.buttonWidth = (getResources().getDisplayMetrics().widthPixels / 3.5f).toInt()
                    this.buttonHeight = getScaledHeight(this.buttonWidth)
                }

                3 -> {
                    this.spacing = 4
                    this.buttonWidth = (getResources().getDisplayMetrics().widthPixels / 5.0f).toInt()
                    this.buttonHeight = getScaledHeight(this.buttonWidth)
                }
            }
        }

        // Clearing the list together with the container keeps enableButtons and disableButtons
        // acting only on the buttons now shown; setting buttonIndex back to 1 lines the tags up
        // with buttonBackgrounds again.
        this.buttons.clear()
        this.buttonIndex = 1
        binding.banner.removeAllViews()
        addButtons()
    }

    companion object {
        /** The longest PIN the pad screens take. */
        const val MAX_LENGTH = 8
    }
}
