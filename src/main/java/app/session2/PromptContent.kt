/*
 * Supplies one decorative icon and seven text blocks for the session dialogs, each kept as a
 * parameterless lambda value on a singleton. Callers can therefore hand a slot straight to a
 * dialog parameter instead of declaring a new composable. Each text slot passes its English string
 * as the receiver and four escaped-Unicode alternates as arguments to localizedText, and Text
 * displays whatever string that returns.
 */
package app.session2

import G0.b_2
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.c_2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.AppColors
import com.google.android.gms.internal.measurement.B1_2

/** Composable slots used by the session dialogs (icon, titles and bodies). */
object PromptContent {
    /**
     * Root wraps one icon in a Box; the Box's modifier helper gets 32f and the icon's gets 16f,
     * the tint comes from AppColors.iconTint, and a null contentDescription makes the icon
     * decorative so accessibility services skip it.
     */
    val Root: @Composable () -> Unit = {
        Box(
            modifier = c_2.k(Modifier, 32f),
            contentAlignment = b_2.y,
        ) {
            // The Icon sits in the Box's content lambda, so it is laid out inside the Box and
            // positioned by its contentAlignment.
            Icon(
                imageVector = B1_2.a(),
                contentDescription = null,
                modifier = c_2.k(Modifier, 16f),
                tint = AppColors.iconTint,
            )
        }
    }

    /**
     * InviteCodeDialog and the other short titles call Text with no color argument, so they
     * inherit the surrounding content color; only MaintenanceDialog overrides it.
     */
    val InviteCodeDialog: @Composable () -> Unit = {
        Text(
            "Invite code".localizedText(
                "\u0631\u0645\u0632 \u0627\u0644\u062f\u0639\u0648\u0629",
                "\u9080\u8bf7\u7801",
                "\u06a9\u062f \u062f\u0639\u0648\u062a",
                "Davet kodu",
            ),
        )
    }

    /**
     * localizedText receives its four alternates by position only. An edited or added translation
     * must go in the same position it has in the sibling slots, since nothing in the call names
     * which alternate is which.
     */
    val VpnSettingsDialog: @Composable () -> Unit = {
        Text(
            "System VPN settings".localizedText(
                "\u0625\u0639\u062f\u0627\u062f\u0627\u062a VPN \u0641\u064a \u0627\u0644\u0646\u0638\u0627\u0645",
                "\u7cfb\u7edf VPN \u8bbe\u7f6e",
                "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a VPN \u0633\u06cc\u0633\u062a\u0645",
                "Sistem VPN ayarlar\u0131",
            ),
        )
    }

    /**
     * VpnAlwaysOnDialog is a body, not a title: it tells the user that the system keeps VPN always
     * on or blocks connections without VPN, and that system settings must be opened to restore
     * access.
     */
    val VpnAlwaysOnDialog: @Composable () -> Unit = {
        Text(
            "Android is set to keep VPN always on or block connections without VPN. Open system settings to turn this off and restore internet access.".localizedText(
                "\u062a\u0645 \u0636\u0628\u0637 Android \u0644\u0625\u0628\u0642\u0627\u0621 VPN \u0642\u064a\u062f \u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u062f\u0627\u0626\u0645\u064b\u0627 \u0623\u0648 \u062d\u0638\u0631 \u0627\u0644\u0627\u062a\u0635\u0627\u0644\u0627\u062a \u0628\u062f\u0648\u0646\u0647. \u0627\u0641\u062a\u062d \u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u0646\u0638\u0627\u0645 \u0644\u0625\u064a\u0642\u0627\u0641 \u0630\u0644\u0643 \u0648\u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0627\u0644\u0625\u0646\u062a\u0631\u0646\u062a.",
                "\u7cfb\u7edf\u5df2\u8bbe\u7f6e\u59cb\u7ec8\u5f00\u542f VPN \u6216\u5c4f\u853d\u672a\u4f7f\u7528 VPN \u7684\u8fde\u63a5\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e\u5173\u95ed\uff0c\u4ee5\u6062\u590d\u4e0a\u7f51\u3002",
                "Android \u0628\u0631\u0627\u06cc VPN \u0647\u0645\u06cc\u0634\u06af\u06cc \u06cc\u0627 \u0645\u0633\u062f\u0648\u062f \u06a9\u0631\u062f\u0646 \u0627\u062a\u0635\u0627\u0644 \u0628\u062f\u0648\u0646 VPN \u062a\u0646\u0638\u06cc\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a. \u0628\u0631\u0627\u06cc \u062e\u0627\u0645\u0648\u0634 \u06a9\u0631\u062f\u0646 \u0648 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u060c \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0633\u06cc\u0633\u062a\u0645 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646\u06cc\u062f.",
                "Android, VPN'i her zaman a\u00e7\u0131k tutacak veya VPN olmadan ba\u011flant\u0131lar\u0131 engelleyecek \u015fekilde ayarland\u0131. Bunu kapat\u0131p interneti geri y\u00fcklemek i\u00e7in sistem ayarlar\u0131n\u0131 a\u00e7\u0131n.",
            ),
        )
    }

    /**
     * NotificationsDialog is a question-form title; NotificationsOptionalDialog below is the body
     * saying that system notifications can be skipped.
     */
    val NotificationsDialog: @Composable () -> Unit = {
        Text(
            "Enable Notifications?".localizedText(
                "\u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0625\u0634\u0639\u0627\u0631\u0627\u062a\u061f",
                "\u542f\u7528\u901a\u77e5\uff1f",
                "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 \u0641\u0639\u0627\u0644 \u0634\u0648\u062f\u061f",
                "Bildirimler etkinle\u015ftirilsin mi?",
            ),
        )
    }

    /**
     * The English text names the app, and every alternate spells that name on its own, so a rename
     * must update the receiver and all four arguments.
     */
    val NotificationsOptionalDialog: @Composable () -> Unit = {
        Text(
            "Pekpik can send connection updates and message-center alerts, but Android system notifications are optional. You can continue without enabling them.".localizedText(
                "\u064a\u0645\u0643\u0646 \u0644\u0640 Pekpik \u0625\u0631\u0633\u0627\u0644 \u062a\u062d\u062f\u064a\u062b\u0627\u062a \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0648\u062a\u0646\u0628\u064a\u0647\u0627\u062a \u0645\u0631\u0643\u0632 \u0627\u0644\u0631\u0633\u0627\u0626\u0644\u060c \u0644\u0643\u0646 \u0625\u0634\u0639\u0627\u0631\u0627\u062a Android \u0627\u0644\u0646\u0638\u0627\u0645\u064a\u0629 \u0627\u062e\u062a\u064a\u0627\u0631\u064a\u0629. \u064a\u0645\u0643\u0646\u0643 \u0627\u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0628\u062f\u0648\u0646 \u062a\u0641\u0639\u064a\u0644\u0647\u0627.",
                "Pekpik \u53ef\u4ee5\u53d1\u9001\u8fde\u63a5\u66f4\u65b0\u548c\u6d88\u606f\u4e2d\u5fc3\u63d0\u9192\uff0c\u4f46 Android \u7cfb\u7edf\u901a\u77e5\u662f\u53ef\u9009\u7684\u3002\u4f60\u53ef\u4ee5\u4e0d\u542f\u7528\u5b83\u4eec\u7ee7\u7eed\u4f7f\u7528\u3002",
                "Pekpik \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u062f \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u062a\u0635\u0627\u0644 \u0648 \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u0645\u0631\u06a9\u0632 \u067e\u06cc\u0627\u0645 \u0631\u0627 \u0628\u0641\u0631\u0633\u062a\u062f\u060c \u0627\u0645\u0627 \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u0633\u06cc\u0633\u062a\u0645\u06cc Android \u0627\u062e\u062a\u06cc\u0627\u0631\u06cc \u0647\u0633\u062a\u0646\u062f. \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u062f\u0648\u0646 \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f.",
                "Pekpik ba\u011flant\u0131 g\u00fcncellemeleri ve bildirim merkezi uyar\u0131lar\u0131 g\u00f6nderebilir, ancak Android sistem bildirimleri iste\u011fe ba\u011fl\u0131d\u0131r. Etkinle\u015ftirmeden devam edebilirsiniz.",
            ),
        )
    }

    /**
     * PremiumConfirmedDialog shows a fixed confirmation title with no plan or status data, so any
     * details must come from the dialog that hosts it.
     */
    val PremiumConfirmedDialog: @Composable () -> Unit = {
        Text(
            "Premium confirmed".localizedText(
                "\u062a\u0645 \u062a\u0623\u0643\u064a\u062f Premium",
                "\u9ad8\u7ea7\u5957\u9910\u5df2\u786e\u8ba4",
                "Premium \u062a\u0623\u06cc\u06cc\u062f \u0634\u062f",
                "Premium onayland\u0131",
            ),
        )
    }

    /**
     * MaintenanceDialog is the only slot that passes text by name together with color, tinting the
     * title with AppColors.titleAccent instead of the inherited content color.
     */
    val MaintenanceDialog: @Composable () -> Unit = {
        Text(
            text =
                "Service Maintenance".localizedText(
                    "\u0635\u064a\u0627\u0646\u0629 \u0627\u0644\u062e\u062f\u0645\u0629",
                    "\u670d\u52a1\u7ef4\u62a4\u4e2d",
                    "\u0646\u06af\u0647\u062f\u0627\u0631\u06cc \u0633\u0631\u0648\u06cc\u0633",
                    "Servis Bak\u0131m\u0131",
                ),
            color = AppColors.titleAccent,
        )
    }
}
