/*
 * Lists person groups, each with a circular cover or a face icon, its name and photo count. A tap
 * passes the group to onPersonClick. The only local state decides whether an inline NameField is
 * shown above the list, and confirming it closes the field and sends the trimmed name to
 * onCreatePerson. NameField is also used by PersonDetailScreen for renaming.
 */
package com.caltarex.gallery.ui.screens.people

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.ui.components.BackTopBar
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.components.MediaArtwork

/**
 * The people, each with its cover and count, and a field that creates a person by name.
 */
@Composable
fun PeopleScreen(
    peopleGroups: List<PersonGroup>,
    onPersonClick: (PersonGroup) -> Unit,
    onCreatePerson: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This uses plain remember, so an open create field closes after the activity is recreated.
    var showCreateField by remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            BackTopBar("People", onBack) {
                // The button only sets the flag, so pressing it while the field is already open
                // changes nothing.
                IconButton(onClick = { showCreateField = true }) {
                    Icon(Icons.Default.PersonAdd, contentDescription = "Add person")
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            if (showCreateField) {
                // The initial text is empty, so each time the field opens it starts blank.
                // NameField's own text state is dropped whenever it leaves composition.
                NameField("", "Create", { name ->
                    showCreateField = false
                    // The field is hidden first, then the name that NameField has already trimmed
                    // is handed to the caller.
                    onCreatePerson(name)
                }) { showCreateField = false }
            }
            // The create field sits above both branches, so a person can be created while the list
            // is still empty.
            if (peopleGroups.isEmpty()) {
                EmptyState(
                    icon = Icons.Default.Face,
                    title = "No people yet",
                    subtitle = "Create a person to group their photos."
                )
            } else {
                LazyColumn {
                    // Compose lazy lists throw on duplicate keys, so every person id must be
                    // unique in peopleGroups.
                    items(peopleGroups, key = { it.id }) { person ->
                        ListItem(
                            headlineContent = { Text(person.name, fontWeight = FontWeight.Medium) },
                            supportingContent = { Text("${person.photoCount} photos") },
                            leadingContent = {
                                val cover = person.coverItem
                                if (cover != null) {
                                    // The cover is clipped to a circle at 48dp, and the fallback
                                    // icon below uses the same size, so rows line up whether or
                                    // not a cover exists.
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
}

/**
 * A name field shown above the content with its confirm and cancel buttons; the name is passed on
 * trimmed.
 */
@Composable
internal fun NameField(initial: String, confirmLabel: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // initial is read only when the field enters composition; a later change to it does not reset
    // the text while the field stays shown.
    var name by remember { mutableStateOf(initial) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text field whatever width is left after the two buttons are
        // measured.
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name") }, singleLine = true, modifier = Modifier.weight(1f))
        TextButton(onClick = onDismiss) { Text("Cancel") }
        // trim() removes only leading and trailing whitespace, so "  x y " becomes "x y". An
        // all-blank entry arrives as an empty string.
        TextButton(onClick = { onConfirm(name.trim()) }) { Text(confirmLabel, fontWeight = FontWeight.Bold) }
    }
}
