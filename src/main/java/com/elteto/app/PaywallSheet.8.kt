package com.elteto.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import com.elteto.core.model.PaywallPackageType

@Composable
private fun localizedPaywallPackageType(type: PaywallPackageType): String = when (type) {
    PaywallPackageType.WEEKLY -> localizedString("Weekly", "أسبوعي", "周付", "هفتگی", "Haftalık")
    PaywallPackageType.MONTHLY -> localizedString("Monthly", "شهري", "月付", "ماهانه", "Aylık")
    PaywallPackageType.THREE_MONTH -> localizedString("3 Months", "3 أشهر", "3 个月", "3 ماهه", "3 Ay")
    PaywallPackageType.SIX_MONTH -> localizedString("6 Months", "6 أشهر", "6 个月", "6 ماهه", "6 Ay")
    PaywallPackageType.ANNUAL -> localizedString("Annual", "سنوي", "年付", "سالانه", "Yıllık")
    PaywallPackageType.LIFETIME -> localizedString("Lifetime", "مدى الحياة", "永久", "مادام\u200cالعمر", "Ömür Boyu")
    PaywallPackageType.CUSTOM -> localizedString("Premium Plan", "خطة Premium", "Premium 方案", "پلن Premium", "Premium Planı")
}

@Composable
private fun localizedPaywallPackagePeriod(type: PaywallPackageType): String = when (type) {
    PaywallPackageType.WEEKLY -> localizedString("Per week", "في الأسبوع", "每周", "در هفته", "Haftalık")
    PaywallPackageType.MONTHLY -> localizedString("Per month", "في الشهر", "每月", "در ماه", "Aylık")
    PaywallPackageType.THREE_MONTH -> localizedString("Every three months", "كل ثلاثة أشهر", "每三个月", "هر سه ماه", "Üç ayda bir")
    PaywallPackageType.SIX_MONTH -> localizedString("Every six months", "كل ستة أشهر", "每六个月", "هر شش ماه", "Altı ayda bir")
    PaywallPackageType.ANNUAL -> localizedString("Per year", "في السنة", "每年", "در سال", "Yıllık")
    PaywallPackageType.LIFETIME -> localizedString("One-time purchase", "شراء لمرة واحدة", "一次性购买", "خرید یک\u200cباره", "Tek seferlik satın alma")
    PaywallPackageType.CUSTOM -> localizedString("Premium plan", "خطة Premium", "Premium 方案", "پلن Premium", "Premium plan")
}

fun openPaywallExternalUrl(context: Context, url: String) {
    // Failures such as no app handling the URL or a malformed URL are swallowed, so the tap simply
    // does nothing.
    runCatching {
        // Starting an activity from a non-Activity context requires NEW_TASK; with it, any context
        // can be passed in.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}

// Walks the ContextWrapper chain until the hosting Activity is found.
private fun Context.findActivity(): Activity? {
    var current = this
    while (current !is Activity) {
        // Returns null when the chain ends without reaching an Activity.
        if (current !is ContextWrapper) return null
        current = current.baseContext
    }
    return current
}
