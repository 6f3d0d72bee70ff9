/*
 * Pops the top back-stack destination; the returned Boolean is discarded.
 */
package com.caltarex.gallery.ui.navigation

import androidx.navigation.NavHostController

internal fun popBackStackEffect24(navController: NavHostController) {
    navController.popBackStack()
}
