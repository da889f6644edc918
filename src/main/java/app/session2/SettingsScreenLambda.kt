/*
 * Maps an integer screen index to one piece of settings UI and draws it when the instance is
 * invoked as a composable. The companion object holds one preset for each index from 0 through 29,
 * and invoke() switches on screen to emit a Text, an Icon, or a small Row, Column or Box layout.
 * Most text branches pass five translated variants plus currentComposer to LocalizedStrings.pick,
 * so the displayed string is chosen at composition time rather than stored. An instance holds
 * nothing but screen, so one preset can be reused across any number of compositions.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.strings.TextKey
import app.theme.AppColors
import app.ui.PremiumBullet
import app.ui.UpgradeIcon
import app.ui.textFor
import app.widgets.CloseIconPanel
import app.widgets.ForwardIcon
import com.google.android.gms.internal.measurement.B1_2

// One composable content slot per screen index; any index not listed falls back to the default panel.
class SettingsScreenLambda(val screen: Int) {

    /**
     * Presets are listed from the highest index down. Each is its own instance, and because this
     * is not a data class, equality is by identity. Code that builds an instance from an index and
     * compares it to a preset should therefore compare screen values.
     */
    companion object {
        /**
         * Index 29 has no branch in invoke(), so this preset is drawn by the else branch. The same
         * happens for any value without a branch, such as -1 or 30.
         */
        val DEFAULT_PANEL = SettingsScreenLambda(29)
        val SCAN_HELP = SettingsScreenLambda(28)
        val PROMO_PANEL = SettingsScreenLambda(27)
        val ENTER_PROMO_CODE = SettingsScreenLambda(26)
        val PROMO_CODE = SettingsScreenLambda(25)
        val PREMIUM_PANEL = SettingsScreenLambda(24)
        /**
         * Index 23 hands all of its layout to CloseIconPanel and passes it no arguments.
         */
        val CLOSE_ICON_PANEL = SettingsScreenLambda(23)
        val FREE_RECOVERY_NOTE = SettingsScreenLambda(22)
        val PLAN_FEATURES = SettingsScreenLambda(21)
        val SUPPORT_CARD = SettingsScreenLambda(20)
        val UPGRADE = SettingsScreenLambda(19)
        val ACCOUNT_PLAN_CARD = SettingsScreenLambda(18)
        /**
         * Indexes 16 and 17 share the first variant passed to pick and differ only in the third,
         * so editing one branch leaves the other unchanged.
         */
        val CONNECTION_UNSTABLE_ALT = SettingsScreenLambda(17)
        val CONNECTION_UNSTABLE = SettingsScreenLambda(16)
        val DESCRIBE_PROBLEM = SettingsScreenLambda(15)
        val SUBJECT = SettingsScreenLambda(14)
        val SEND_FEEDBACK = SettingsScreenLambda(13)
        val CLOSE_BUTTON = SettingsScreenLambda(12)
        val BACK_BUTTON = SettingsScreenLambda(11)
        val UPDATE_AVAILABLE = SettingsScreenLambda(10)
        val LANGUAGE = SettingsScreenLambda(9)
        val ROUTING_MODE = SettingsScreenLambda(8)
        val SELECT_PROTOCOL = SettingsScreenLambda(7)
        val ADD_ROUTING_RULE = SettingsScreenLambda(6)
        val DEBUG_LOGS = SettingsScreenLambda(5)
        val DELETE_ACCOUNT = SettingsScreenLambda(4)
        val OTP_SIX_DIGIT = SettingsScreenLambda(3)
        val REMOVE_DEVICE = SettingsScreenLambda(2)
        val DEVICE_NAME = SettingsScreenLambda(1)
        /**
         * Adding a screen needs both a preset here and a branch in invoke(); a preset without a
         * branch silently falls through to else.
         */
        val RENAME_DEVICE = SettingsScreenLambda(0)
    }

    @Composable
    operator fun invoke() {
        // Every branch makes exactly one top-level composable call and takes no modifier from the
        // caller. Any outer sizing or click handling must come from the parent layout.
        when (screen) {
            // pick always receives five variants in the same fixed order, followed by
            // currentComposer. A new variant must go in the same position in every call, or
            // languages will swap.
            0 -> Text(
                text = LocalizedStrings.pick("Rename Device", "\u0625\u0639\u0627\u062f\u0629 \u062a\u0633\u0645\u064a\u0629 \u0627\u0644\u062c\u0647\u0627\u0632", "\u91cd\u547d\u540d\u8bbe\u5907", "\u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645 \u062f\u0633\u062a\u06af\u0627\u0647", "Cihaz\u0131 Yeniden Adland\u0131r", currentComposer),
                color = AppColors.TextPrimary,
            )
            // Unlike index 0, this label passes no color, so it takes the Text default from the
            // surrounding theme. Indexes 3, 14, 15, 16, 17, 18, 25 and 26 do the same.
            1 -> Text(
                text = LocalizedStrings.pick("Device Name", "\u0627\u0633\u0645 \u0627\u0644\u062c\u0647\u0627\u0632", "\u8bbe\u5907\u540d\u79f0", "\u0646\u0627\u0645 \u062f\u0633\u062a\u06af\u0627\u0647", "Cihaz Ad\u0131", currentComposer),
            )
            2 -> Text(
                text = LocalizedStrings.pick("Remove Device", "\u0625\u0632\u0627\u0644\u0629 \u0627\u0644\u062c\u0647\u0627\u0632", "\u79fb\u9664\u8bbe\u5907", "\u062d\u0630\u0641 \u062f\u0633\u062a\u06af\u0627\u0647", "Cihaz\u0131 Kald\u0131r", currentComposer),
                color = AppColors.TextPrimary,
            )
            3 -> Text(
                text = LocalizedStrings.pick("Six-digit OTP", "\u0631\u0645\u0632 OTP \u0645\u0646 \u0633\u062a\u0629 \u0623\u0631\u0642\u0627\u0645", "6 \u4f4d OTP", "OTP \u0634\u0634\u200c\u0631\u0642\u0645\u06cc", "Alt\u0131 haneli OTP", currentComposer),
            )
            4 -> Text(
                text = LocalizedStrings.pick("Delete Account", "\u062d\u0630\u0641 \u0627\u0644\u062d\u0633\u0627\u0628", "\u5220\u9664\u8d26\u6237", "\u062d\u0630\u0641 \u062d\u0633\u0627\u0628", "Hesab\u0131 Sil", currentComposer),
                color = AppColors.TextPrimary,
            )
            5 -> Text(
                text = LocalizedStrings.pick("Debug Logs", "\u0633\u062c\u0644\u0627\u062a \u0627\u0644\u062a\u0634\u062e\u064a\u0635", "\u8c03\u8bd5\u65e5\u5fd7", "\u0644\u0627\u06af\u200c\u0647\u0627\u06cc \u0639\u06cc\u0628\u200c\u06cc\u0627\u0628\u06cc", "Hata Ay\u0131klama G\u00fcnl\u00fckleri", currentComposer),
                color = AppColors.TextPrimary,
            )
            6 -> Text(
                text = LocalizedStrings.pick("Add Routing Rule", "\u0625\u0636\u0627\u0641\u0629 \u0642\u0627\u0639\u062f\u0629 \u062a\u0648\u062c\u064a\u0647", "\u6dfb\u52a0\u8def\u7531\u89c4\u5219", "\u0627\u0641\u0632\u0648\u062f\u0646 \u0642\u0627\u0646\u0648\u0646 \u0645\u0633\u06cc\u0631\u06cc\u0627\u0628\u06cc", "Y\u00f6nlendirme Kural\u0131 Ekle", currentComposer),
                color = AppColors.TextPrimary,
            )
            7 -> Text(
                text = LocalizedStrings.pick("Select Protocol", "\u0627\u062e\u062a\u0631 \u0627\u0644\u0628\u0631\u0648\u062a\u0648\u0643\u0648\u0644", "\u9009\u62e9\u534f\u8bae", "\u0627\u0646\u062a\u062e\u0627\u0628 \u067e\u0631\u0648\u062a\u06a9\u0644", "Protokol Se\u00e7", currentComposer),
                color = AppColors.TextPrimary,
            )
            8 -> Text(
                text = LocalizedStrings.pick("Routing Mode", "\u0648\u0636\u0639 \u0627\u0644\u062a\u0648\u062c\u064a\u0647", "\u8def\u7531\u6a21\u5f0f", "\u062d\u0627\u0644\u062a \u0645\u0633\u06cc\u0631\u06cc\u0627\u0628\u06cc", "Y\u00f6nlendirme Modu", currentComposer),
                color = AppColors.TextPrimary,
            )
            9 -> Text(
                text = LocalizedStrings.pick("Language", "\u0627\u0644\u0644\u063a\u0629", "\u8bed\u8a00", "\u0632\u0628\u0627\u0646", "Dil", currentComposer),
                color = AppColors.TextPrimary,
            )
            10 -> Text(
                text = LocalizedStrings.pick("Update Available", "\u062a\u062d\u062f\u064a\u062b \u0645\u062a\u0627\u062d", "\u6709\u53ef\u7528\u66f4\u65b0", "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0645\u0648\u062c\u0648\u062f \u0627\u0633\u062a", "G\u00fcncelleme Var", currentComposer),
                color = AppColors.TextPrimary,
            )
            // The auto-mirrored vector flips the arrow in right-to-left layouts. Its
            // contentDescription goes through pick, so accessibility services read it in the
            // selected language.
            11 -> Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = LocalizedStrings.pick("Back", "\u0631\u062c\u0648\u0639", "\u8fd4\u56de", "\u0628\u0627\u0632\u06af\u0634\u062a", "Geri", currentComposer),
                tint = AppColors.TextPrimary,
            )
            // Index 12 draws the vector returned by B1_2.a() with secondary tint. Indexes 20, 24
            // and 27 reuse that call and differ only in box size, icon size and tint.
            12 -> Icon(
                imageVector = B1_2.a(),
                contentDescription = LocalizedStrings.pick("Close", "\u0625\u063a\u0644\u0627\u0642", "\u5173\u95ed", "\u0628\u0633\u062a\u0646", "Kapat", currentComposer),
                tint = AppColors.TextSecondary,
            )
            13 -> Text(
                text = LocalizedStrings.pick("Send Feedback", "\u0625\u0631\u0633\u0627\u0644 \u0645\u0644\u0627\u062d\u0638\u0627\u062a", "\u53d1\u9001\u53cd\u9988", "\u0627\u0631\u0633\u0627\u0644 \u0628\u0627\u0632\u062e\u0648\u0631\u062f", "Geri Bildirim G\u00f6nder", currentComposer),
                color = AppColors.TextPrimary,
            )
            14 -> Text(
                text = LocalizedStrings.pick("Subject", "\u0627\u0644\u0645\u0648\u0636\u0648\u0639", "\u4e3b\u9898", "\u0645\u0648\u0636\u0648\u0639", "Konu", currentComposer),
            )
            15 -> Text(
                text = LocalizedStrings.pick("Describe the problem or idea", "\u0635\u0641 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0623\u0648 \u0627\u0644\u0641\u0643\u0631\u0629", "\u63cf\u8ff0\u95ee\u9898\u6216\u5efa\u8bae", "\u0645\u0634\u06a9\u0644 \u06cc\u0627 \u0627\u06cc\u062f\u0647 \u0631\u0627 \u0634\u0631\u062d \u062f\u0647\u06cc\u062f", "Sorunu veya fikri a\u00e7\u0131klay\u0131n", currentComposer),
            )
            // Both this branch and the next pass no style or color, so they inherit the theme's
            // defaults.
            16 -> Text(
                text = LocalizedStrings.pick("Connection unstable", "\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u063a\u064a\u0631 \u0645\u0633\u062a\u0642\u0631", "\u7ebf\u8def\u4e0d\u7a33\u5b9a", "\u0627\u062a\u0635\u0627\u0644 \u0646\u0627\u067e\u0627\u06cc\u062f\u0627\u0631", "Ba\u011flant\u0131 dengesiz", currentComposer),
            )
            17 -> Text(
                text = LocalizedStrings.pick("Connection unstable", "\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u063a\u064a\u0631 \u0645\u0633\u062a\u0642\u0631", "\u8fde\u63a5\u4e0d\u7a33\u5b9a", "\u0627\u062a\u0635\u0627\u0644 \u0646\u0627\u067e\u0627\u06cc\u062f\u0627\u0631", "Ba\u011flant\u0131 dengesiz", currentComposer),
            )
            // This is the only branch that gets its text from textFor with a TextKey instead of
            // inline variants, so its wording is kept outside this class.
            18 -> Text(
                text = textFor(TextKey.LABEL, currentComposer),
            )
            // The chip pads its content by 12dp horizontally and 9dp vertically and puts 6dp
            // between its three children. Centering them vertically keeps the 15dp and 11dp icons
            // aligned on the label's midline.
            19 -> Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null contentDescription marks the icon as decorative; the label beside it
                // carries the meaning for accessibility.
                Icon(UpgradeIcon, contentDescription = null, modifier = Modifier.size(15.dp), tint = AppColors.Accent)
                // copy keeps labelSmall's size and line height and overrides only the weight, so
                // theme changes to labelSmall still apply here.
                Text(
                    text = LocalizedStrings.pick("Upgrade", "\u0627\u0644\u062a\u0631\u0642\u064a\u0629", "\u5347\u7ea7", "\u0627\u0631\u062a\u0642\u0627", "Y\u00fckselt", currentComposer),
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                    color = AppColors.TextPrimary,
                )
                // The trailing chevron is smaller than the leading icon and uses IconTint, not
                // Accent, so it reads as secondary.
                Icon(ForwardIcon, contentDescription = null, modifier = Modifier.size(11.dp), tint = AppColors.IconTint)
            }
            // A 28dp box centers a 14dp icon, leaving 7dp on each side. The icon has no
            // description, so this branch exposes no accessible label of its own.
            20 -> Box(
                modifier = Modifier.size(28.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Same icon source as index 12, but at a fixed 14dp size and IconTint color.
                Icon(B1_2.a(), contentDescription = null, modifier = Modifier.size(14.dp), tint = AppColors.IconTint)
            }
            // Five bullets are stacked 10dp apart inside 16dp horizontal and 14dp vertical
            // padding. They appear in the order of the calls below.
            21 -> Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each PremiumBullet receives a string that is already resolved, so pick runs five
                // times whenever this branch recomposes.
                PremiumBullet(LocalizedStrings.pick("Unlimited traffic", "\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0645\u062d\u062f\u0648\u062f\u0629", "\u65e0\u9650\u6d41\u91cf", "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f", "S\u0131n\u0131rs\u0131z trafik", currentComposer))
                PremiumBullet(LocalizedStrings.pick("All server locations", "\u0643\u0644 \u0645\u0648\u0627\u0642\u0639 \u0627\u0644\u062e\u0648\u0627\u062f\u0645", "\u5168\u90e8\u670d\u52a1\u5668\u4f4d\u7f6e", "\u0647\u0645\u0647 \u0645\u0648\u0642\u0639\u06cc\u062a\u200c\u0647\u0627\u06cc \u0633\u0631\u0648\u0631", "T\u00fcm sunucu konumlar\u0131", currentComposer))
                PremiumBullet(LocalizedStrings.pick("Multiple devices", "\u0623\u062c\u0647\u0632\u0629 \u0645\u062a\u0639\u062f\u062f\u0629", "\u591a\u8bbe\u5907\u540c\u6b65", "\u0686\u0646\u062f \u062f\u0633\u062a\u06af\u0627\u0647", "Birden \u00e7ok cihaz", currentComposer))
                PremiumBullet(LocalizedStrings.pick("Quillon Shroud protocol", "\u0628\u0631\u0648\u062a\u0648\u0643\u0648\u0644 Quillon Shroud", "Quillon Shroud \u534f\u8bae", "\u067e\u0631\u0648\u062a\u06a9\u0644 Quillon Shroud", "Quillon Shroud protokol\u00fc", currentComposer))
                PremiumBullet(LocalizedStrings.pick("Priority support", "\u062f\u0639\u0645 \u0630\u0648 \u0623\u0648\u0644\u0648\u064a\u0629", "\u4f18\u5148\u652f\u6301", "\u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0627\u0648\u0644\u0648\u06cc\u062a\u200c\u062f\u0627\u0631", "\u00d6ncelikli destek", currentComposer))
            }
            // The long note uses bodySmall and secondary color with 16dp padding on every side. It
            // wraps within whatever width the parent allows.
            22 -> Text(
                text = LocalizedStrings.pick(
                    "Free rewarded recovery is not available for this build right now, so Premium is the only direct recovery path.",
                    "\u0627\u0644\u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629 \u0639\u0628\u0631 \u0627\u0644\u0625\u0639\u0644\u0627\u0646 \u063a\u064a\u0631 \u0645\u062a\u0627\u062d\u0629 \u0644\u0647\u0630\u0627 \u0627\u0644\u0625\u0635\u062f\u0627\u0631 \u0627\u0644\u0622\u0646\u060c \u0644\u0630\u0627 \u064a\u0638\u0644 Premium \u0647\u0648 \u0627\u0644\u0645\u0633\u0627\u0631 \u0627\u0644\u0645\u0628\u0627\u0634\u0631 \u0627\u0644\u0648\u062d\u064a\u062f.",
                    "\u5f53\u524d\u7248\u672c\u6682\u4e0d\u63d0\u4f9b\u5956\u52b1\u5e7f\u544a\u6062\u590d\uff0c\u56e0\u6b64 Premium \u662f\u552f\u4e00\u53ef\u76f4\u63a5\u6062\u590d\u7684\u8def\u5f84\u3002",
                    "\u0641\u0639\u0644\u0627\u064b \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646 \u0628\u0627 \u062a\u0628\u0644\u06cc\u063a \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0628\u06cc\u0644\u062f \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a\u060c \u0628\u0646\u0627\u0628\u0631\u0627\u06cc\u0646 Premium \u062a\u0646\u0647\u0627 \u0645\u0633\u06cc\u0631 \u0645\u0633\u062a\u0642\u06cc\u0645 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0627\u0633\u062a.",
                    "Bu derleme i\u00e7in \u00fccretsiz \u00f6d\u00fcll\u00fc kurtarma \u015fu anda kullan\u0131lam\u0131yor; bu y\u00fczden do\u011frudan tek kurtarma yolu Premium.",
                    currentComposer,
                ),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                style = MaterialTheme.typography.bodySmall,
                color = AppColors.TextSecondary,
            )
            // Unlike the other branches, this one sets no text, icon or color here.
            23 -> CloseIconPanel()
            // A 34dp box around a 16dp icon leaves 9dp on each side. The outer size matches the
            // else branch, so swapping between them does not shift the layout.
            24 -> Box(
                modifier = Modifier.size(34.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Secondary tint matches index 12, which uses the same icon source.
                Icon(B1_2.a(), contentDescription = null, modifier = Modifier.size(16.dp), tint = AppColors.TextSecondary)
            }
            // Index 25 shows a plain label and index 26 the input prompt text. Both use theme
            // defaults because neither sets a style or color.
            25 -> Text(
                text = LocalizedStrings.pick("Promo Code", "\u0631\u0645\u0632 \u062a\u0631\u0648\u064a\u062c\u064a", "\u5151\u6362\u7801", "\u06a9\u062f \u067e\u0631\u0648\u0645\u0648", "Promo Kodu", currentComposer),
            )
            26 -> Text(
                text = LocalizedStrings.pick("Enter promo code", "\u0623\u062f\u062e\u0644 \u0627\u0644\u0631\u0645\u0632 \u0627\u0644\u062a\u0631\u0648\u064a\u062c\u064a", "\u8bf7\u8f93\u5165\u5151\u6362\u7801", "\u06a9\u062f \u067e\u0631\u0648\u0645\u0648 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646", "Promo kodunu girin", currentComposer),
            )
            // A 42dp box around an 18dp icon leaves 12dp on each side. It is the largest of the
            // four boxes built on B1_2.a(), and the only one with primary tint.
            27 -> Box(
                modifier = Modifier.size(42.dp),
                contentAlignment = Alignment.Center,
            ) {
                // TextPrimary here contrasts with TextSecondary at index 24, even though both draw
                // the same vector.
                Icon(B1_2.a(), contentDescription = null, modifier = Modifier.size(18.dp), tint = AppColors.TextPrimary)
            }
            // Items align to Start with 18dp horizontal and 16dp vertical padding, and the title
            // and description sit 6dp apart.
            28 -> Column(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Color.White is fixed rather than taken from AppColors, so this text stays white
                // under any theme and is legible only over a dark backdrop.
                Text(
                    text = LocalizedStrings.pick("Live camera scanning", "\u0645\u0633\u062d \u0645\u0628\u0627\u0634\u0631 \u0628\u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627", "\u5b9e\u65f6\u76f8\u673a\u626b\u7801", "\u0627\u0633\u06a9\u0646 \u0632\u0646\u062f\u0647 \u0628\u0627 \u062f\u0648\u0631\u0628\u06cc\u0646", "Canl\u0131 kamera taramas\u0131", currentComposer),
                    color = Color.White,
                    style = MaterialTheme.typography.titleSmall,
                )
                // An alpha of 0.84 dims the description against the title. TextAlign.Start follows
                // layout direction, so the text is right-aligned in right-to-left locales.
                Text(
                    text = LocalizedStrings.pick("Supports raw promo codes and QR payloads like sampleapp://promo?code=....", "\u064a\u062f\u0639\u0645 \u0631\u0645\u0648\u0632 promo \u0627\u0644\u062e\u0627\u0645 \u0648\u062d\u0645\u0648\u0644\u0627\u062a QR \u0645\u062b\u0644 sampleapp://promo?code=....", "\u652f\u6301\u539f\u59cb\u5151\u6362\u7801\u548c `sampleapp://promo?code=...` \u8fd9\u7c7b\u4e8c\u7ef4\u7801\u5185\u5bb9\u3002", "\u0627\u0632 \u06a9\u062f \u067e\u0631\u0648\u0645\u0648\u06cc \u062e\u0627\u0645 \u0648 payload\u0647\u0627\u06cc\u06cc \u0645\u062b\u0644 sampleapp://promo?code=... \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0645\u06cc\u200c\u06a9\u0646\u062f.", "Ham promo kodlar\u0131n\u0131 ve sampleapp://promo?code=... gibi QR i\u00e7eriklerini destekler.", currentComposer),
                    color = Color.White.copy(alpha = 0.84f),
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            else -> Box(
                modifier = Modifier.size(34.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The fallback centers a 14dp forward icon in a 34dp box, leaving 10dp on each
                // side, with secondary tint. It is reached by index 29 and by any index without
                // its own branch.
                Icon(ForwardIcon, contentDescription = null, modifier = Modifier.size(14.dp), tint = AppColors.TextSecondary)
            }
        }
    }
}
