/*
 * Manages the vault with two separate choices: a local set of vault item ids for removal, and a
 * picker dialog over galleryItems for adding. Adding goes through MediaPickerDialog, which reports
 * the ids chosen there. Removing uses a bottom button that appears while the local set is not
 * empty. Rows reuse SelectableMediaRow, so the checkbox chooses and the thumbnail or name calls
 * onItemClick.
 */
package com.caltarex.gallery.ui.screens.vault

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.BackTopBar
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.screens.storage.MediaPickerDialog
import com.caltarex.gallery.ui.screens.storage.SelectableMediaRow
import com.caltarex.gallery.ui.screens.storage.toggled

/**
 * The vaulted items; items are added from [galleryItems], and the chosen ones are taken out of the
 * vault again.
 */
@Composable
fun PrivateVaultScreen(
    vaultItems: List<MediaItem>,
    galleryItems: List<MediaItem>,
    onBack: () -> Unit,
    onAddToVault: (Set<String>) -> Unit,
    onRemoveFromVault: (Set<String>) -> Unit,
    onItemClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Ids chosen for removal, kept in this composition rather than by the caller.
    var chosen by remember { mutableStateOf(emptySet<String>()) }
    var showAddDialog by remember { mutableStateOf(false) }

    // The dialog closes before onAddToVault runs, and because it leaves composition when hidden,
    // its own choice starts empty the next time it opens.
    if (showAddDialog) {
        MediaPickerDialog("Add to vault", "Add", galleryItems, { ids ->
            showAddDialog = false
            onAddToVault(ids)
        }) { showAddDialog = false }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            BackTopBar("Private Vault", onBack) {
                IconButton(onClick = { showAddDialog = true }) { Icon(Icons.Default.Add, contentDescription = "Add to vault") }
            }
        },
        bottomBar = {
            if (chosen.isNotEmpty()) {
                // onRemoveFromVault receives the current set, and then the set is emptied, which
                // hides the button again.
                Button(
                    onClick = {
                        onRemoveFromVault(chosen)
                        chosen = emptySet()
                    },
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                ) { Text("Remove from vault (${chosen.size})") }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (vaultItems.isEmpty()) {
            // An empty vault shows the empty state instead of the list, while the add button in
            // the top bar stays available.
            EmptyState(
                icon = Icons.Default.Lock,
                title = "Vault is empty",
                subtitle = "Items in the vault are hidden from the timeline and search.",
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            LazyColumn(modifier = Modifier.padding(paddingValues)) {
                // Rows are keyed by item id, so each row's state follows its item as items are
                // added to or removed from the vault.
                items(vaultItems, key = { it.id }) { item ->
                    SelectableMediaRow(item, item.id in chosen, { chosen = chosen.toggled(item.id, it) }, onItemClick)
                }
            }
        }
    }
}
