/*
 * Pops the controller's current destination and ignores whether anything was actually popped.
 */
package com.caltarex.gallery.ui.navigation

import androidx.navigation.NavHostController

internal fun popBackStackEffect14(navController: NavHostController) {
    navController.popBackStack()
}
