package com.caltarex.gallery.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.ui.components.ConfirmDialog

/**
 * Profile name, appearance, timeline options, the links to the tool screens and sign out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    userName: String,
    onUserNameChanged: (String) -> Unit,
    currentTheme: ThemeMode,
    onThemeChanged: (ThemeMode) -> Unit,
    currentColumns: GridColumns,
    onColumnsChanged: (GridColumns) -> Unit,
    showVideos: Boolean,
    onShowVideosChanged: (Boolean) -> Unit,
    memoriesEnabled: Boolean,
    onMemoriesEnabledChanged: (Boolean) -> Unit,
    timelineEnabled: Boolean,
    onTimelineEnabledChanged: (Boolean) -> Unit,
    onNavigateToStorage: () -> Unit,
    onNavigateToCleanup: () -> Unit,
    onNavigateToPeople: () -> Unit,
    onNavigateToDuplicates: () -> Unit,
    onNavigateToLargeFiles: () -> Unit,
    onNavigateToTrash: () -> Unit,
    onNavigateToPrivateVault: () -> Unit,
    onNavigateToPlaces: () -> Unit,
    onSignOut: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The field starts from the stored name and is saved only with the button.
    var nameInput by remember(userName) { mutableStateOf(userName) }
    var showSignOutDialog by remember { mutableStateOf(false) }

    if (showSignOutDialog) {
        ConfirmDialog("Sign out?", "Your profile is deleted and setup starts again.", "Sign out", {
            showSignOutDialog = false
            onSignOut()
        }) { showSignOutDialog = false }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Settings", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            SectionTitle("Profile")
            OutlinedTextField(
                value = nameInput,
                onValueChange = { nameInput = it },
                label = { Text("Your name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )
            TextButton(onClick = { onUserNameChanged(nameInput) }, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text("Save name")
            }

            SectionTitle("Theme")
            ThemeMode.entries.forEach { mode ->
                ChoiceRow(mode.displayName, mode == currentTheme) { onThemeChanged(mode) }
            }

            SectionTitle("Grid")
            GridColumns.entries.forEach { columns ->
                ChoiceRow(columns.displayName, columns == currentColumns) { onColumnsChanged(columns) }
            }

            SectionTitle("Library")
            SwitchRow("Show videos", showVideos, onShowVideosChanged)
            SwitchRow("Memories", memoriesEnabled, onMemoriesEnabledChanged)
            SwitchRow("Timeline", timelineEnabled, onTimelineEnabledChanged)

            SectionTitle("Tools")
            listOf(
                "Storage" to onNavigateToStorage,
                "Smart Cleanup" to onNavigateToCleanup,
                "People" to onNavigateToPeople,
                "Duplicates" to onNavigateToDuplicates,
                "Large Files" to onNavigateToLargeFiles,
                "Trash" to onNavigateToTrash,
                "Private Vault" to onNavigateToPrivateVault,
                "Places" to onNavigateToPlaces
            ).forEach { (label, action) ->
                ListItem(headlineContent = { Text(label) }, modifier = Modifier.clickable(onClick = action))
            }

            Button(
                onClick = { showSignOutDialog = true },
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            ) { Text("Sign out") }
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 4.dp)
    )
}

@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { RadioButton(selected = selected, onClick = null) },
        modifier = Modifier.selectable(selected = selected, onClick = onClick)
    )
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = checked, onValueChange = onCheckedChange)
    )
}
