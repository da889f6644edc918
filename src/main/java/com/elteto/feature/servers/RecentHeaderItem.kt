/*
 * Draws the header row of the recent-connections section, with a translated section label on one
 * side and a clear button on the other, and test tags on both the row and the button.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

private class RecentHeaderItem(
    private val viewModel: ServerListViewModel
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // With SpaceBetween, the label and the button sit at opposite ends of the full-width row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("elteto.servers.recent_header"),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is given in five languages, and serverText decides which one is shown.
            SectionLabel(
                serverText(
                    "Recently Used",
                    "المستخدمة مؤخرًا",
                    "最近使用",
                    "اخیراً استفاده\u200cشده",
                    "Son kullanılanlar",
                ),
            )
            // Remembering the bound reference, keyed on viewModel, gives TextButton the same
            // onClick on every recomposition instead of a new function object each time.
            val clearRecent = remember(viewModel) { viewModel::clearRecentConnections }
            TextButton(
                onClick = clearRecent,
                modifier = Modifier.testTag("elteto.servers.recent_clear"),
                content = { Text(text = ServerListCopy.clearRecent) },
            )
        }
    }
}
