/*
 * Holds the onboarding screen's fixed content: three feature rows built with FeatureHighlightRow
 * and three bullet lines of text. OnboardingScreen wraps each lambda in a Box to provide the
 * BoxScope receiver. All wording and order are hard-coded here, so changing what the screen says
 * means editing these lambdas, while the look of a single feature row is changed in
 * FeatureHighlightRow.
 */
package com.caltarex.gallery.ui.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each lambda is a property of this object, so it is created once and the same instance is handed
 * to every caller.
 */
internal object OnboardingScreenSingletons {
  /**
   * The BoxScope receiver lets this be passed where Box content is expected; the body never uses
   * it. Rows appear top to bottom in the order written, with 14dp only between rows.
   */
  internal val featureRows: @Composable() (BoxScope.() -> Unit) = {
      Column(
          modifier = Modifier.fillMaxWidth(),
          verticalArrangement = Arrangement.spacedBy(14.dp)
      ) {
          // Each row only passes an icon and two strings. Icon size, tint and text styles come
          // from FeatureHighlightRow, so they change there, not here.
          FeatureHighlightRow(
              icon = Icons.Default.AutoAwesome,
              title = "Glassmorphic Aesthetics",
              description = "Designed for modern visual elegance and immersion"
          )
          FeatureHighlightRow(
              icon = Icons.Default.Lock,
              title = "100% Private & Local",
              description = "Your photos and videos stay strictly on your device"
          )
          FeatureHighlightRow(
              icon = Icons.Default.Security,
              title = "Full Resolution Playback",
              description = "Crisp photography with smooth pinch-to-zoom & video viewer"
          )
      }
  }
  /**
   * The bullet character is part of each string, so no separate marker is drawn.
   */
  internal val bulletPoints: @Composable() (BoxScope.() -> Unit) = {
      Column(
          modifier = Modifier.fillMaxWidth(),
          verticalArrangement = Arrangement.spacedBy(10.dp)
      ) {
          // Colour and style are read from the current theme each time this composes, so they
          // follow theme changes.
          Text(
              text = "• Browse photos and videos grouped by date",
              color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.85f),
              style = MaterialTheme.typography.bodyMedium
          )
          // All three lines repeat the same 0.85-alpha colour and bodyMedium style, so a change to
          // one has to be made to all of them to keep them matching. The 10dp spacing is tighter
          // than the feature rows' 14dp.
          Text(
              text = "• Organize into albums and mark favorites",
              color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.85f),
              style = MaterialTheme.typography.bodyMedium
          )
          Text(
              text = "• Instant search across your entire library",
              color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.85f),
              style = MaterialTheme.typography.bodyMedium
          )
      }
  }
}
