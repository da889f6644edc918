/*
 * Shows a system VPN guidance dialog that is driven by one shared visibility flag. GuidanceScreen
 * reruns the kill-switch recovery job whenever the VPN state changes, and it draws the dialog only
 * while the flag is true. The dialog's dismiss and confirm actions are context click actions built
 * with 20 and 21.
 */
package app.session2

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.model.VpnState

/**
 * Top-level Compose state, so composables reading it recompose when it changes.
 */
val guidanceVisible = mutableStateOf(false)
var toggles: Pair<Boolean, Boolean>? = null

fun setGuidanceVisible(visible: Boolean) {
  guidanceVisible.value = visible
}

fun isGuidanceHidden(): Boolean = !guidanceVisible.value

/**
 * ORs each slot, and a null extra leaves base unchanged; e.g. base (false, true) with extra (true,
 * false) gives (true, true).
 */
fun mergeFlags(base: Pair<Boolean, Boolean>, extra: Pair<Boolean, Boolean>?): Pair<Boolean, Boolean> = Pair(
  base.first || (extra?.first == true),
  base.second || (extra?.second == true),
)

@Composable
fun GuidanceScreen(state: VpnState) {
  val context = LocalContext.current
  LaunchedEffect(state) {
    KillSwitchRecoveryJob(context, state).run()
  }
  if (guidanceVisible.value) {
    GuidanceLayout(
      dismissAction = ContextClickAction(context, 20),
      confirmAction = ContextClickAction(context, 21),
    )
  }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GuidanceLayout(
  dismissAction: ContextClickAction,
  confirmAction: ContextClickAction,
) {
  // Exposes the test tag as a resource id so UI tests can find the dialog.
  val modifier = Modifier
    .semantics(mergeDescendants = false) { testTagsAsResourceId = true }
    .testTag("elteto.system_vpn.guidance")
  AlertDialog(
    onDismissRequest = dismissAction,
    confirmButton = { GuidanceConfirmButton(confirmAction) },
    modifier = modifier,
    dismissButton = { GuidanceDismissButton(dismissAction) },
    title = { GuidanceTitle() },
    text = { GuidanceText() },
  )
}
