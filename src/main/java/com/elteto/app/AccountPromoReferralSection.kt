package com.elteto.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.widget.Toast
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * The Account tab's promo code and referral program: the redeem dialog (typed or scanned code),
 * the referral summary and its details dialog. Both refresh the profile after a reward.
 */
@Composable
internal fun AccountPromoReferralSection(
    dependencies: AccountDependencies,
    refreshProfile: suspend () -> Unit,
    onOpenReferralBind: () -> Unit,
) {
    val promo: PromoViewModel = viewModel(factory = remember(dependencies) {
        PromoViewModelFactory(dependencies.promoRepository, dependencies.subscriptionRepository, refreshProfile)
    })
    val referral: ReferralViewModel = viewModel(factory = remember(dependencies) {
        ReferralViewModelFactory(dependencies.referralRepository, refreshProfile)
    })
    val promoState by promo.uiState.collectAsStateWithLifecycle()
    val referralState by referral.uiState.collectAsStateWithLifecycle()
    var redeemOpen by remember { mutableStateOf(false) }
    var scanning by remember { mutableStateOf(false) }
    var detailsOpen by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val inviteMessage = localizedReferralInviteMessage(referralState)
    val share = {
        EltetoAnalytics.logReferralShare("share")
        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, inviteMessage), null))
    }
    val copy = { method: String, text: String? ->
        if (text != null) {
            EltetoAnalytics.logReferralShare(method)
            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("referral", text))
        }
    }
    // A redeem dialog that closes forgets its code, error and result, so it reopens empty.
    val closeRedeem = {
        redeemOpen = false
        promo.resetPresentationState()
    }
    // A claimed milestone's confirmation shows once; then its event is cleared.
    val appLanguage = LocalAppLanguage.current
    referralState.successEvent?.let { event ->
        LaunchedEffect(event.id) {
            Toast.makeText(
                context,
                appLocalizedTemplate(
                    appLanguage,
                    "Referral reward claimed: %d Premium days.",
                    "تم استلام مكافأة الدعوة: %d أيام Premium.",
                    "邀请奖励已领取：%d 天 Premium。",
                    "پاداش دعوت دریافت شد: %d روز Premium.",
                    "Davet ödülü alındı: %d Premium gün.",
                    event.rewardDays,
                ),
                Toast.LENGTH_SHORT,
            ).show()
            referral.clearSuccessEvent(event.id)
        }
    }
    // The status is fetched each time the tab opens, so the counts and claims follow the backend.
    LaunchedEffect(referral) {
        referral.refreshStatus()
        referral.trackCardView()
    }

    OutlinedButton(onClick = { promo.loadIfNeeded(); redeemOpen = true }, modifier = Modifier.testTag("elteto.account.redeem")) {
        Text(localizedString("Redeem Code", "استرداد الرمز", "兑换码", "ردیم کد", "Kodu Kullan"))
    }
    ReferralPlaceholderState(
        uiState = referralState,
        onOpenDetails = { detailsOpen = true },
        onShare = share,
        onCopyCode = { copy("copy_code", referralState.status?.referralCode) },
        onRetry = referral::refreshStatus,
    )
    ActionButton(localizedString("Details", "التفاصيل", "详情", "جزئیات", "Detaylar")) {
        referral.refreshStatus()
        referral.trackDetailView()
        detailsOpen = true
    }
    if (referralState.canShowBindEntry) {
        ActionButton(localizedString("Enter Invite Code", "أدخل رمز الدعوة", "输入邀请码", "کد دعوت را وارد کنید", "Davet Kodunu Gir"), onOpenReferralBind)
    }
    if (redeemOpen) {
        Dialog(onDismissRequest = closeRedeem) {
            PromoRedeemDialog(
                uiState = promoState,
                scanUiState = PromoScannerUiState(),
                onDismiss = closeRedeem,
                onCodeChange = promo::updateCode,
                onSubmit = promo::submitManualCode,
                onScan = { scanning = true },
                onRefreshStatus = promo::refreshStatus,
            )
        }
    }
    if (scanning) {
        Dialog(onDismissRequest = { scanning = false }) {
            PromoQrScannerScreen(
                onDismiss = { scanning = false },
                onCodeScanned = { code ->
                    scanning = false
                    promo.submitScannedCode(code)
                },
            )
        }
    }
    if (detailsOpen) {
        ReferralDetailsDialog(
            uiState = referralState,
            onDismiss = { detailsOpen = false },
            onShare = share,
            onCopyCode = { copy("copy_code", referralState.status?.referralCode) },
            onCopyLink = { copy("copy_link", referralState.referralLink) },
            onClaimReward = { referral.claimReward(it.count) },
        )
    }
}
