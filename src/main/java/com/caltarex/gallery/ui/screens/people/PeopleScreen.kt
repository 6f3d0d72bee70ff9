package com.caltarex.gallery.ui.screens.people

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.components.MediaArtwork

/**
 * The people, each with its cover and count, and a dialog that creates a person by name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PeopleScreen(
    peopleGroups: List<PersonGroup>,
    onPersonClick: (PersonGroup) -> Unit,
    onCreatePerson: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    var showCreateDialog by remember { mutableStateOf(false) }

    if (showCreateDialog) {
        NameDialog(
            title = "New person",
            confirmLabel = "Create",
            initial = "",
            onConfirm = { name ->
                showCreateDialog = false
                onCreatePerson(name)
            },
            onDismiss = { showCreateDialog = false }
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("People", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    IconButton(onClick = { showCreateDialog = true }) {
                        Icon(Icons.Default.PersonAdd, contentDescription = "Add person")
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (peopleGroups.isEmpty()) {
            EmptyState(
                icon = Icons.Default.Face,
                title = "No people yet",
                subtitle = "Create a person to group their photos.",
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            LazyColumn(modifier = Modifier.padding(paddingValues)) {
                items(peopleGroups, key = { it.id }) { person ->
                    ListItem(
                        headlineContent = { Text(person.name, fontWeight = FontWeight.Medium) },
                        supportingContent = { Text("${person.photoCount} photos") },
                        leadingContent = {
                            val cover = person.coverItem
                            if (cover != null) {
                                MediaArtwork(item = cover, modifier = Modifier.size(48.dp).clip(CircleShape))
                            } else {
                                Icon(Icons.Default.Face, contentDescription = null, modifier = Modifier.size(48.dp))
                            }
                        },
                        modifier = Modifier.clickable { onPersonClick(person) }
                    )
                }
            }
        }
    }
}

/**
 * A dialog with one name field; the name is passed on trimmed.
 */
@Composable
internal fun NameDialog(
    title: String,
    confirmLabel: String,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(name.trim()) }) {
                Text(confirmLabel, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name") }, singleLine = true) },
        shape = RoundedCornerShape(20.dp),
        containerColor = MaterialTheme.colorScheme.surface
    )
}
