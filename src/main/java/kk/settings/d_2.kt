package kk.settings

/** The secret door's fake loading screen (SecretDoorFullViewActivity). */
class d_2 : c_2(R.string.loading_screen)
