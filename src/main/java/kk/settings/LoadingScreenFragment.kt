package kk.settings

/** The secret door's fake loading screen (SecretDoorFullViewActivity). */
class LoadingScreenFragment : EmptyGalleryFragment(R.string.loading_screen)
