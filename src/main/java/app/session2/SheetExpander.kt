package app.session2

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
class SheetExpander(private val sheetState: SheetState) {

    /**
     * Animates the sheet to PartiallyExpanded if it has that anchor, otherwise to Expanded.
     */
    suspend fun expand() {
        // partialExpand throws when the sheet skips its partially expanded state, hence the check.
        if (sheetState.hasPartiallyExpandedState) {
            sheetState.partialExpand()
        } else {
            sheetState.expand()
        }
    }
}
