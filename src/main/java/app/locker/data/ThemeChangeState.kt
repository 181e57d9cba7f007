package app.locker.data

/**
 * Set when the user picks a theme in ThemeSettingsActivity; the screen that opened it reads the
 * flag on return, clears it and relaunches itself so the new theme applies.
 */
object ThemeChangeState {
    @Volatile
    private var pending = false

    fun isPending(): Boolean = pending

    fun setPending(value: Boolean) {
        pending = value
    }
}
