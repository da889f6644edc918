/*
 * Renders a multi-page flow for a dedicated node as a Compose screen, with a confirmation dialog
 * layered on top when one is pending. The caller builds the class with a controller, an observable
 * UI state, a retry callback, a listener and a clock, then calls the instance like a composable.
 * Each composition reads state.value: page picks the sub-screen for the scrolling area, notice
 * shows a dismissible banner, and a non-null pendingConfirm opens the dialog. The screen never
 * writes state itself; user actions go to the controller, and the display follows whatever values
 * state holds.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import app.ui.bridge.AppColors
import app.update.ConfirmScreen
import app.update.ManageNode
import app.update.ProgressScreen
import app.update.RegionPicker
import app.update.StatusNotice
import app.update.UpgradeIntro
import java.time.Instant

class DedicatedNodeScreen(
    private val viewModel: DedicatedController,
    private val state: State<DedicatedUiState>,
    private val onRetry: () -> Unit,
    private val listener: Callback,
    private val clock: () -> Instant,
) {
    /**
     * The operator lets callers write screen() inside a composition; the Surface is emitted first
     * and the dialog after it, so the dialog sits above the page content.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    operator fun invoke() {
        Surface(
            modifier = Modifier.fillMaxSize()
                .semantics { testTagsAsResourceId = true }
                .testTag("elteto.dedicated.flow"),
            color = AppColors.background,
        ) {
            Content()
        }
        // Reading into a local is needed because state.value is a getter and cannot be smart-cast;
        // the non-null value is then captured by the button, title and text lambdas.
        val pendingConfirm = state.value.pendingConfirm
        if (pendingConfirm != null) {
            // The dialog opens in its own window, so testTagsAsResourceId set on the Surface does
            // not reach it and is set again here.
            AlertDialog(
                onDismissRequest = { viewModel.dismissConfirm() },
                confirmButton = { ConfirmDialogConfirmButton(viewModel, pendingConfirm) },
                modifier = Modifier.semantics { testTagsAsResourceId = true }
                    .testTag("elteto.dedicated.confirm_dialog"),
                dismissButton = { ConfirmDialogDismissButton(viewModel) },
                title = { ConfirmDialogTitle(pendingConfirm) },
                text = { ConfirmDialogText(pendingConfirm, state) },
            )
        }
    }

    @Composable
    private fun Content() {
        // The 16 dp padding surrounds the header row, the notice and the page area alike.
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = { viewModel.back() },
                    modifier = Modifier.testTag("elteto.dedicated.back"),
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
                // The first argument is the English title; choosing among the variants happens
                // inside LocalizedStrings.text.
                val dedicatedNodeTitle = LocalizedStrings.text(
                    "My Dedicated Node",
                    "\u062e\u0627\u062f\u0645\u064a \u0627\u0644\u0645\u062e\u0635\u0635",
                    "\u6211\u7684\u72ec\u4eab\u8282\u70b9",
                    "\u0633\u0631\u0648\u0631 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0645\u0646",
                    "\u00d6zel Sunucum",
                )
                Text(
                    text = dedicatedNodeTitle,
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // When notice is null nothing is drawn and the page area moves up.
            state.value.notice?.let { notice ->
                StatusNotice(
                    notice = notice,
                    onDismiss = { viewModel.dismissNotice() },
                )
            }
            // weight(1f) gives this column the height left after the header and notice, which
            // bounds verticalScroll; because padding comes after verticalScroll, the top gap
            // scrolls with the content.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                when (state.value.page) {
                    // The hub page leaves the scrolling area empty.
                    DedicatedNodePage.HUB -> Unit
                    // onRetry is handed to the controller's confirm rather than called here.
                    DedicatedNodePage.UPGRADE_INTRO -> UpgradeIntro(onConfirm = { viewModel.confirm(onRetry) })
                    DedicatedNodePage.REGION_PICKER ->
                        RegionPicker(
                            state = state.value,
                            viewModel = viewModel,
                        )
                    DedicatedNodePage.CONFIRM ->
                        ConfirmScreen(
                            state = state.value,
                            viewModel = viewModel,
                        )
                    // Only the progress and manage pages receive the listener.
                    DedicatedNodePage.PROGRESS ->
                        ProgressScreen(
                            state = state.value,
                            viewModel = viewModel,
                            listener = listener,
                        )
                    // clock() is evaluated each time this branch recomposes, so ManageNode gets
                    // the time of the latest recomposition, not a value that ticks on its own.
                    DedicatedNodePage.MANAGE_NODE ->
                        ManageNode(
                            state = state.value,
                            viewModel = viewModel,
                            listener = listener,
                            now = clock(),
                        )
                }
            }
        }
    }
}
