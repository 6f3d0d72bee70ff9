/*
 * Runs the first-start flow on one scrolling screen: a heading, the fixed feature rows and bullet
 * points from OnboardingScreenSingletons, a single-line name field, and a button. The only state
 * is the typed name, which goes to onComplete each time the button is pressed. FeatureHighlightRow
 * is the row layout that the singletons call for each feature.
 */
package com.caltarex.gallery.ui.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * First-start screen: the app's highlights and the user's name. The name may stay empty; it is
 * handed on as typed and the view model trims it.
 */
@Composable
fun OnboardingScreen(
    onComplete: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // rememberSaveable stores the text in saved instance state, so a half-typed name survives
    // rotation and process recreation.
    var name by rememberSaveable { mutableStateOf("") }

    // The scaffold insets are applied first. The 24dp padding comes after verticalScroll, so it
    // sits inside the scrolling content and scrolls with it instead of staying fixed at the edges.
    Scaffold(modifier = modifier.fillMaxSize(), containerColor = MaterialTheme.colorScheme.background) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            Text("Welcome to Caltarex Gallery", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
            // The singleton lambdas take a BoxScope receiver, and Box is what supplies that scope,
            // so each block is wrapped in a Box.
            Box(content = OnboardingScreenSingletons.featureRows)
            Box(content = OnboardingScreenSingletons.bulletPoints)
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Your name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Button(onClick = { onComplete(name) }, modifier = Modifier.fillMaxWidth()) {
                Text("Get Started")
            }
        }
    }
}

/**
 * Lays out a feature as a 28dp icon in the primary colour beside a title stacked over a muted
 * description, with the icon centred against both lines. The icon has no content description, so
 * accessibility services read only the two texts.
 */
@Composable
fun FeatureHighlightRow(
    icon: ImageVector,
    title: String,
    description: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(28.dp))
        Column {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
