/*
 * Answers device questions from the context: the screen-size class, whether it is large or bigger,
 * and whether any camera is present.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

/** Configuration.SCREENLAYOUT_SIZE_*: 1 small, 2 normal, 3 large, 4 xlarge. */
fun screenSizeClass(context: Context): Int =
    context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

/**
 * Classes 3 and 4 count as large; undefined (0), small and normal give false.
 */
fun isLargeScreen(context: Context): Boolean = screenSizeClass(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE

fun hasCameraFeature(context: Context): Boolean =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
