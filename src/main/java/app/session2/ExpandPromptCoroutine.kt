package app.session2

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

/**
 * Expands the sheet when shared text is present.
 */
@OptIn(ExperimentalMaterial3Api::class)
suspend fun expandSharedData(
    sharedText: String?,
    sheetState: SheetState
) {
    // Null means nothing was shared, so the sheet's state is left unchanged.
    if (sharedText != null) {
        sheetState.expand()
    }
}
