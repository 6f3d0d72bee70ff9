/*
 * Navigates back one destination, ignoring whether the back stack was popped.
 */
package com.caltarex.gallery.ui.navigation

import androidx.navigation.NavHostController

internal fun popBackStackEffect28(navController: NavHostController) {
    navController.popBackStack()
}
