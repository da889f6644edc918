package com.elteto.app

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun onWatchBoostAdResult(
    viewModel: PaywallViewModel,
    dependencies: PaywallDependencies,
    coroutineScope: CoroutineScope,
    finishBenefitUnlock: suspend (PaywallUiState) -> Unit,
    onFinish: () -> Unit,
    uiState: State<PaywallUiState>,
    activity: Activity,
) {
    viewModel.onWatchAdTapped()
    viewModel.onDismissed()
    // The ad is started before the unlock coroutine is launched.
    dependencies.onWatchBoostAd(activity)
    coroutineScope.launch {
        // uiState.value is read inside the coroutine rather than captured beforehand, so the
        // unlock gets the state after the view-model calls above.
        finishBenefitUnlock(uiState.value)
        // Runs only after finishBenefitUnlock returns; if that throws, onFinish is skipped.
        onFinish()
    }
}

private fun onDismissResult(
    viewModel: PaywallViewModel,
    coroutineScope: CoroutineScope,
    finishBenefitUnlock: suspend (PaywallUiState) -> Unit,
    onFinish: () -> Unit,
    uiState: State<PaywallUiState>,
) {
    viewModel.onDismissed()
    coroutineScope.launch {
        finishBenefitUnlock(uiState.value)
        onFinish()
    }
}

@Composable
private fun PaywallDialog(
    state: PaywallUiState,
    onPrimaryAction: () -> Unit,
    onPromoCodeChanged: (String) -> Unit,
    onWatchAdTapped: (Activity) -> Unit,
    onRestore: () -> Unit,
    onCloseAction: () -> Unit = {},
    onBoostAd: (Activity) -> Unit = {},
    onDismissRequest: () -> Unit,
) {
    val context = LocalContext.current
    val activity = findActivity(context)
    // A null monetization counts as false, giving the non-three-option layout.
    val isThreeOptionAbVariant = state.monetization?.usesThreeOptionPaywall == true
    // Outside taps and back presses only close the dialog while dismissing is allowed.
    val handleDialogDismiss = remember(state, onDismissRequest) {
        {
            if (state.canDismiss) {
                onDismissRequest()
            }
        }
    }
    Dialog(onDismissRequest = handleDialogDismiss) {
        // The content receives the ungated onDismissRequest, so its own controls can close the
        // dialog even when canDismiss is false.
        PaywallDialogContent(
            state = state,
            onDismissRequest = onDismissRequest,
            onPrimaryAction = onPrimaryAction,
            usesThreeOptionPaywall = isThreeOptionAbVariant,
            onPromoCodeChanged = onPromoCodeChanged,
            activity = activity,
            onWatchAdTapped = onWatchAdTapped,
            onBoostAd = onBoostAd,
            onCloseAction = onCloseAction,
            onRestore = onRestore,
            context = context,
        )
    }
}
