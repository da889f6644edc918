/*
 * Renders the Premium status card as a Compose tree: a header row with an icon, a title, a
 * subtitle, an optional expiry line and a status tag, then a detail list, then an action area. The
 * title, subtitle and tag are each chosen by the same priority: isLifetimeMember first, then
 * hasPremium, then isPromo. That keeps the three texts describing one state. The action area
 * branches on hasPremium, then on whether accountState.authState is Authenticated, and inside the
 * non-premium branches on canUpgrade. The composable keeps no state of its own and hands its
 * callbacks and content slot straight to child sections, so new flag values simply recompose a
 * different branch.
 */
package app.session2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.main.AppButton
import app.main.AppInfoTag
import app.main.AppSecondaryButton
import app.model.Authenticated
import app.model.PromoPendingSummary
import app.ui.icons.PremiumHeaderIcon
import app.util.AppColors

/**
 * items goes to the detail list unchanged, and lifetimeLabel and planLabel are used verbatim as
 * title and tag. expiresAt is shown as given, and null hides its line. accountState supplies the
 * profile for the premium sections and the authState that splits non-premium accounts. actions,
 * content, onBuyClick and onRestoreClick are only forwarded to PremiumUpgradeActionSection.
 * onOptionsClick backs every options button, and footerAction becomes the footer's logout
 * callback.
 */
@Composable
internal fun PremiumStatusContent(
    items: List<Pair<String, String>>,
    isLifetimeMember: Boolean,
    hasPremium: Boolean,
    isPromo: Boolean,
    accountState: AccountState,
    showUpgradeHint: Boolean,
    actions: DirectCheckout,
    content: @Composable () -> Unit,
    onBuyClick: () -> Unit,
    onRestoreClick: () -> Unit,
    onOptionsClick: () -> Unit,
    showFooter: Boolean,
    footerAction: () -> Unit,
    upgradeOffer: PromoPendingSummary?,
    canUpgrade: Boolean,
    lifetimeLabel: String,
    planLabel: String,
    expiresAt: String?
) {
    // Stacks the header, the details and the actions with 12 dp gaps inside 18 dp padding on every
    // side.
    Column(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header row: the left group fills the leftover width and the status tag keeps its natural
        // width at the right edge, both centred vertically.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes Compose measure the unweighted tag first and give this group only
            // the remaining width. A long title or subtitle then wraps or ellipsizes instead of
            // squeezing the tag out of the row.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The header icon is drawn in the accent tint on the card surface colour at 22%
                // alpha.
                IconBadge(
                    icon = PremiumHeaderIcon,
                    tint = AppColors.Accent,
                    background = AppColors.CardSurface.copy(alpha = 0.22f)
                )
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Lifetime wins over every other flag. For example, isLifetimeMember false,
                    // hasPremium true and isPromo true gives the localized promo-active text; with
                    // isPromo false it is planLabel. With hasPremium false it is the buy-Premium
                    // text whatever isPromo holds.
                    val title = when {
                        isLifetimeMember -> lifetimeLabel
                        hasPremium -> if (isPromo) localized(
                            "Promo Access Active",
                            "\u0627\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u062a\u0631\u0648\u064a\u062c\u064a \u0646\u0634\u0637",
                            "\u4fc3\u9500\u6743\u9650\u751f\u6548\u4e2d",
                            "\u062f\u0633\u062a\u0631\u0633\u06cc \u067e\u0631\u0648\u0645\u0648 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a",
                            "Promosyon Eri\u015fimi Aktif"
                        ) else planLabel
                        else -> localized(
                            "Buy Premium",
                            "\u0634\u0631\u0627\u0621 Premium",
                            "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910",
                            "\u062e\u0631\u06cc\u062f Premium",
                            "Premium Sat\u0131n Al"
                        )
                    }
                    // Two lines with ellipsis keeps caller-provided labels such as planLabel from
                    // growing the header without bound.
                    Text(
                        text = title,
                        modifier = if (isLifetimeMember) {
                            // The test tag is attached only in the lifetime state, so a UI test
                            // that finds this node knows the lifetime branch was taken.
                            Modifier.testTag("elteto.account.lifetime_member")
                        } else {
                            Modifier
                        },
                        color = AppColors.TextPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleMedium
                    )

                    // Follows the title's priority but adds canUpgrade for accounts without
                    // premium, choosing between two sales texts. Once hasPremium is true,
                    // canUpgrade has no effect on the subtitle.
                    val subtitle = when {
                        // This branch reads the current language from LocalAppLanguage.current and
                        // passes it to localizedText explicitly, while the other branches call
                        // localized with only the five string variants.
                        isLifetimeMember -> localizedText(
                            LocalAppLanguage.current,
                            "Premium stays active on this account for the lifetime of the product.",
                            "\u064a\u0628\u0642\u0649 Premium \u0645\u0641\u0639\u0651\u0644\u0627\u064b \u0639\u0644\u0649 \u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u0637\u0648\u0627\u0644 \u0645\u062f\u0629 \u062a\u0648\u0641\u0631 \u0627\u0644\u0645\u0646\u062a\u062c.",
                            "\u672c\u8d26\u53f7\u5728\u4ea7\u54c1\u5b58\u7eed\u671f\u95f4\u6301\u7eed\u4eab\u6709\u9ad8\u7ea7\u6743\u76ca\u3002",
                            "Premium \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u062a\u0627 \u0632\u0645\u0627\u0646\u06cc \u06a9\u0647 \u0645\u062d\u0635\u0648\u0644 \u0627\u0631\u0627\u0626\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f \u0641\u0639\u0627\u0644 \u0645\u06cc\u200c\u0645\u0627\u0646\u062f.",
                            "Premium bu hesapta \u00fcr\u00fcn sunuldu\u011fu s\u00fcrece aktif kal\u0131r."
                        )
                        // Promo and purchased premium share the premium title slot but get
                        // different explanations here, chosen by isPromo alone.
                        hasPremium -> if (isPromo) {
                            localized(
                                "A promotional entitlement is currently active. Premium server locks and traffic rules should follow the backend snapshot.",
                                "\u064a\u0648\u062c\u062f \u0627\u0633\u062a\u062d\u0642\u0627\u0642 \u062a\u0631\u0648\u064a\u062c\u064a \u0646\u0634\u0637 \u062d\u0627\u0644\u064a\u0627\u064b. \u064a\u062c\u0628 \u0623\u0646 \u062a\u062a\u0628\u0639 \u0623\u0642\u0641\u0627\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0648\u0642\u0648\u0627\u0639\u062f \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0644\u0642\u0637\u0629 \u0627\u0644\u062e\u0627\u062f\u0645.",
                                "\u5f53\u524d\u6709\u4fc3\u9500\u6743\u76ca\u751f\u6548\uff0c\u9ad8\u7ea7\u8282\u70b9\u9501\u5b9a\u548c\u6d41\u91cf\u89c4\u5219\u5e94\u8ddf\u968f\u540e\u7aef\u5feb\u7167\u3002",
                                "\u06cc\u06a9 \u062f\u0633\u062a\u0631\u0633\u06cc \u067e\u0631\u0648\u0645\u0648\u06cc\u06cc \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a. \u0642\u0641\u0644 \u0633\u0631\u0648\u0631\u0647\u0627 \u0648 \u0642\u0648\u0627\u0646\u06cc\u0646 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0628\u0627\u06cc\u062f \u0627\u0632 \u0627\u0633\u0646\u067e\u200c\u0634\u0627\u062a \u0628\u06a9\u200c\u0627\u0646\u062f \u067e\u06cc\u0631\u0648\u06cc \u06a9\u0646\u0646\u062f.",
                                "\u015eu anda promosyon eri\u015fimi aktif. Premium sunucu kilitleri ve trafik kurallar\u0131 arka u\u00e7 anl\u0131k durumunu izlemeli."
                            )
                        } else {
                            localized(
                                "Your Premium access is active on this Android device.",
                                "\u0648\u0635\u0648\u0644 Premium \u0627\u0644\u062d\u0627\u0644\u064a \u0646\u0634\u0637 \u0639\u0644\u0649 \u062c\u0647\u0627\u0632 Android \u0647\u0630\u0627.",
                                "\u5f53\u524d\u9ad8\u7ea7\u5957\u9910\u5df2\u5728\u8fd9\u53f0 Android \u8bbe\u5907\u4e0a\u751f\u6548\u3002",
                                "\u062f\u0633\u062a\u0631\u0633\u06cc Premium \u0641\u0639\u0644\u06cc \u0631\u0648\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 Android \u0641\u0639\u0627\u0644 \u0627\u0633\u062a.",
                                "Premium eri\u015fiminiz bu Android cihaz\u0131nda aktif."
                            )
                        }
                        // canUpgrade only changes the sales wording at this point. The action area
                        // below uses it again to choose between the purchase controls and a plain
                        // options button.
                        canUpgrade -> localized(
                            "Buy Premium to unlock unlimited traffic, all servers, and multi-device sync.",
                            "\u0627\u0634\u062a\u0631\u0650 Premium \u0644\u0641\u062a\u062d \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u062f\u0648\u062f\u0629 \u0648\u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0648\u0627\u0644\u0645\u0632\u0627\u0645\u0646\u0629 \u0628\u064a\u0646 \u0627\u0644\u0623\u062c\u0647\u0632\u0629.",
                            "\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910\u5373\u53ef\u89e3\u9501\u4e0d\u9650\u6d41\u91cf\u3001\u5168\u90e8\u8282\u70b9\u548c\u591a\u8bbe\u5907\u540c\u6b65\u3002",
                            "\u0628\u0627 \u062e\u0631\u06cc\u062f Premium \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f\u060c \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0648 \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0686\u0646\u062f \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646.",
                            "S\u0131n\u0131rs\u0131z trafik, t\u00fcm sunucular ve \u00e7oklu cihaz senkronu i\u00e7in Premium sat\u0131n al\u0131n."
                        )
                        else -> localized(
                            "Remove the traffic cap, unlock the full server list, and keep your account synced across devices.",
                            "\u0623\u0632\u0644 \u062d\u062f \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a\u060c \u0648\u0627\u0641\u062a\u062d \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0627\u0644\u0643\u0627\u0645\u0644\u0629\u060c \u0648\u0623\u0628\u0642\u0650 \u062d\u0633\u0627\u0628\u0643 \u0645\u062a\u0632\u0627\u0645\u0646\u0627\u064b \u0639\u0628\u0631 \u0627\u0644\u0623\u062c\u0647\u0632\u0629.",
                            "\u79fb\u9664\u6d41\u91cf\u4e0a\u9650\uff0c\u89e3\u9501\u5b8c\u6574\u8282\u70b9\u5217\u8868\uff0c\u5e76\u8ba9\u8d26\u6237\u5728\u591a\u8bbe\u5907\u95f4\u4fdd\u6301\u540c\u6b65\u3002",
                            "\u0633\u0642\u0641 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0627 \u0628\u0631\u062f\u0627\u0631\u060c \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0631\u0627 \u0628\u0627\u0632 \u06a9\u0646\u060c \u0648 \u062d\u0633\u0627\u0628\u062a \u0631\u0627 \u0628\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647\u200c\u0647\u0627 \u0647\u0645\u06af\u0627\u0645 \u0646\u06af\u0647 \u062f\u0627\u0631.",
                            "Trafik s\u0131n\u0131r\u0131n\u0131 kald\u0131r\u0131n, t\u00fcm sunucu listesini a\u00e7\u0131n ve hesab\u0131n\u0131z\u0131 cihazlar aras\u0131nda senkronize tutun."
                        )
                    }

                    // Three lines with ellipsis bound the longer subtitle texts, which are wordier
                    // than the two-line title.
                    Text(
                        text = subtitle,
                        color = AppColors.TextSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3,
                        style = MaterialTheme.typography.bodySmall
                    )

                    // The expiry line depends only on these three values. expiresAt goes into the
                    // %s slot of the chosen format string exactly as the caller formatted it, with
                    // no date parsing here.
                    if (!isLifetimeMember && isPromo && expiresAt != null) {
                        Text(
                            text = localizedFormat(
                                "Expires %s",
                                "\u064a\u0646\u062a\u0647\u064a %s",
                                "\u5230\u671f\u4e8e %s",
                                "\u067e\u0627\u06cc\u0627\u0646 %s",
                                "%s tarihinde biter",
                                expiresAt
                            ),
                            color = AppColors.Accent,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
            }

            // Mirrors the title: lifetimeLabel or planLabel wherever the title uses them, a short
            // promo word for promo access, and a plain Premium label for accounts without premium.
            val tag = when {
                isLifetimeMember -> lifetimeLabel
                hasPremium -> if (isPromo) {
                    localized(
                        "Promo",
                        "\u062a\u0631\u0648\u064a\u062c\u064a",
                        "\u4fc3\u9500",
                        "\u067e\u0631\u0648\u0645\u0648",
                        "Promo"
                    )
                } else {
                    planLabel
                }
                else -> localized(
                    "Premium",
                    "\u0628\u0631\u064a\u0645\u064a\u0648\u0645",
                    "\u9ad8\u7ea7\u5957\u9910",
                    "\u067e\u0631\u06cc\u0645\u06cc\u0648\u0645",
                    "Premium"
                )
            }

            // Accent text on the accent colour at 14% alpha. The 2 dp top padding offsets the tag
            // against the vertically centred left group.
            StatusTag(
                text = tag,
                color = AppColors.Accent,
                backgroundColor = AppColors.Accent.copy(alpha = 0.14f),
                modifier = Modifier.padding(top = 2.dp)
            )
        }

        // The caller's label and value pairs are drawn in every state, including lifetime, before
        // any action controls.
        AppDetailList(items = items)

        // Lifetime members get no purchase or upgrade actions.
        if (!isLifetimeMember) {
            // Premium branch, in this order: an explanatory text, the authenticated account
            // section, the purchase actions with the caller's hint flag, an options button for
            // non-lifetime profiles, and the optional footer.
            if (hasPremium) {
                // Explanatory text below the details, worded for promo or purchased premium by
                // isPromo, in secondary colour.
                Text(
                    text = if (isPromo) {
                        localized(
                            "This account is currently running on promo access. Account state, server locks, and traffic rules should stay aligned with the backend profile until the promo ends.",
                            "\u064a\u0639\u0645\u0644 \u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u062d\u0627\u0644\u064a\u0627\u064b \u0639\u0644\u0649 \u0648\u0635\u0648\u0644 \u062a\u0631\u0648\u064a\u062c\u064a. \u064a\u062c\u0628 \u0623\u0646 \u062a\u0628\u0642\u0649 \u062d\u0627\u0644\u0629 \u0627\u0644\u062d\u0633\u0627\u0628 \u0648\u0623\u0642\u0641\u0627\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0648\u0642\u0648\u0627\u0639\u062f \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0645\u062a\u0648\u0627\u0641\u0642\u0629 \u0645\u0639 \u0645\u0644\u0641 \u0627\u0644\u062e\u0627\u062f\u0645 \u062d\u062a\u0649 \u064a\u0646\u062a\u0647\u064a \u0627\u0644\u0639\u0631\u0636.",
                            "\u5f53\u524d\u8d26\u6237\u5904\u4e8e\u4fc3\u9500\u6743\u9650\u4e2d\uff0c\u5728\u4fc3\u9500\u7ed3\u675f\u524d\uff0c\u8d26\u6237\u72b6\u6001\u3001\u8282\u70b9\u9501\u5b9a\u548c\u6d41\u91cf\u89c4\u5219\u90fd\u5e94\u4ee5\u540e\u7aef\u6863\u6848\u4e3a\u51c6\u3002",
                            "\u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0631\u0648\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u067e\u0631\u0648\u0645\u0648 \u0627\u062c\u0631\u0627 \u0645\u06cc\u200c\u0634\u0648\u062f. \u062a\u0627 \u0632\u0645\u0627\u0646 \u067e\u0627\u06cc\u0627\u0646 \u067e\u0631\u0648\u0645\u0648\u060c \u0648\u0636\u0639\u06cc\u062a \u062d\u0633\u0627\u0628\u060c \u0642\u0641\u0644 \u0633\u0631\u0648\u0631\u0647\u0627 \u0648 \u0642\u0648\u0627\u0646\u06cc\u0646 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0628\u0627\u06cc\u062f \u0628\u0627 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0628\u06a9\u200c\u0627\u0646\u062f \u0647\u0645\u200c\u0631\u0627\u0633\u062a\u0627 \u0628\u0645\u0627\u0646\u0646\u062f.",
                            "Bu hesap \u015fu anda promosyon eri\u015fimiyle \u00e7al\u0131\u015f\u0131yor. Promo bitene kadar hesap durumu, sunucu kilitleri ve trafik kurallar\u0131 arka u\u00e7 profiliyle uyumlu kalmal\u0131."
                        )
                    } else {
                        localized(
                            "This account has an active Premium purchase. Unlimited traffic, full server access, and multi-device sync are already available on this device.",
                            "\u064a\u062d\u062a\u0648\u064a \u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u0639\u0644\u0649 \u0634\u0631\u0627\u0621 Premium \u0646\u0634\u0637. \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u062f\u0648\u062f\u0629 \u0648\u0627\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u0643\u0627\u0645\u0644 \u0625\u0644\u0649 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0648\u0627\u0644\u0645\u0632\u0627\u0645\u0646\u0629 \u0628\u064a\u0646 \u0627\u0644\u0623\u062c\u0647\u0632\u0629 \u0645\u062a\u0627\u062d\u0629 \u0628\u0627\u0644\u0641\u0639\u0644 \u0639\u0644\u0649 \u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632.",
                            "\u5f53\u524d\u8d26\u53f7\u5df2\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910\uff0c\u8fd9\u53f0\u8bbe\u5907\u5df2\u53ef\u4f7f\u7528\u4e0d\u9650\u6d41\u91cf\u3001\u5168\u90e8\u8282\u70b9\u548c\u591a\u8bbe\u5907\u540c\u6b65\u3002",
                            "\u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u062e\u0631\u06cc\u062f Premium \u0641\u0639\u0627\u0644 \u062f\u0627\u0631\u062f. \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f\u060c \u062f\u0633\u062a\u0631\u0633\u06cc \u06a9\u0627\u0645\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0648 \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0686\u0646\u062f \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0648\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a.",
                            "Bu hesapta aktif bir Premium sat\u0131n al\u0131m\u0131 var. S\u0131n\u0131rs\u0131z trafik, t\u00fcm sunucular ve \u00e7oklu cihaz senkronu bu cihazda haz\u0131r."
                        )
                    },
                    color = AppColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                // Receives accountState.profile as it stands, which may be null. This section is
                // reached only while hasPremium is true.
                AccountAuthenticatedSection(profile = accountState.profile)
                // This call alone forwards showUpgradeHint; both non-premium calls below pass
                // false. So the hint can only appear while premium is active and the account is
                // not lifetime.
                PremiumUpgradeActionSection(
                    showUpgradeHint = showUpgradeHint,
                    actions = actions,
                    content = content,
                    onBuyClick = onBuyClick,
                    onRestoreClick = onRestoreClick
                )
                // profile.isLifetime is a separate flag from isLifetimeMember. The options button
                // needs a loaded profile that is not itself lifetime, so a null profile hides it.
                val profile = accountState.profile
                if (profile != null && !profile.isLifetime) {
                    // Full-width secondary button with its own test tag. It calls the same
                    // onOptionsClick as the fallback buttons in the non-premium branches.
                    AppSecondaryButton(
                        text = localized(
                            "View Premium Options",
                            "\u0639\u0631\u0636 \u062e\u064a\u0627\u0631\u0627\u062a Premium",
                            "\u67e5\u770b Premium \u65b9\u6848",
                            "\u062f\u06cc\u062f\u0646 \u06af\u0632\u06cc\u0646\u0647\u200c\u0647\u0627\u06cc Premium",
                            "Premium Se\u00e7eneklerini G\u00f6r"
                        ),
                        onClick = onOptionsClick,
                        modifier = Modifier.fillMaxWidth().testTag("elteto.account.direct.premium_options")
                    )
                }
                // The logout footer is optional and always comes last in the premium branch.
                if (showFooter) {
                    AccountFooterSection(onLogoutClick = footerAction)
                }
            } else if (accountState.authState is Authenticated) {
                // Authenticated non-premium accounts see the pending promo summary when
                // upgradeOffer is present, and otherwise a fixed free-tier hint.
                if (upgradeOffer != null) {
                    // Rounded 16 dp card with a 1 dp border around the pending summary, on the
                    // card surface colour at 38% alpha.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = AppColors.CardSurface.copy(alpha = 0.38f),
                        border = BorderStroke(1.dp, AppColors.Border)
                    ) {
                        // upgradeOffer is a read-only parameter, so the null check above
                        // smart-casts it to non-null here.
                        PromoPendingSection(summary = upgradeOffer)
                    }
                } else {
                    // The 100 MB figure is literal text inside every string variant and is not
                    // read from any limit value.
                    AppInfoTag(
                        text = localized(
                            "Free starts at 100 MB. Buy Premium anytime for unlimited traffic and all servers.",
                            "\u062a\u0628\u062f\u0623 \u0627\u0644\u062e\u0637\u0629 \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629 \u0628\u0640 100 MB \u0648\u064a\u0645\u0643\u0646 \u0634\u0631\u0627\u0621 Premium \u0641\u064a \u0623\u064a \u0648\u0642\u062a \u0644\u0641\u062a\u062d \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u062f\u0648\u062f\u0629 \u0648\u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645.",
                            "\u514d\u8d39\u7248\u4ece 100 MB \u5f00\u59cb\uff0c\u53ef\u968f\u65f6\u8d2d\u4e70\u9ad8\u7ea7\u5957\u9910\u89e3\u9501\u4e0d\u9650\u6d41\u91cf\u548c\u5168\u90e8\u8282\u70b9\u3002",
                            "\u067e\u0644\u0646 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0628\u0627 100 MB \u0634\u0631\u0648\u0639 \u0645\u06cc\u200c\u0634\u0648\u062f \u0648 \u0647\u0631 \u0632\u0645\u0627\u0646 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc Premium \u0628\u062e\u0631\u06cc \u062a\u0627 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f \u0648 \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0628\u0627\u0632 \u0634\u0648\u062f.",
                            "\u00dccretsiz plan 100 MB ile ba\u015flar. S\u0131n\u0131rs\u0131z trafik ve t\u00fcm sunucular i\u00e7in istedi\u011finiz zaman Premium sat\u0131n alabilirsiniz."
                        ),
                        color = AppColors.Accent,
                        borderColor = AppColors.Accent.copy(alpha = 0.22f),
                        backgroundColor = AppColors.CardSurface.copy(alpha = 0.14f)
                    )
                }
                // With canUpgrade, the purchase actions and the optional footer appear. Without
                // it, a single options button stands in and the footer is not drawn on this path.
                if (canUpgrade) {
                    PremiumUpgradeActionSection(
                        showUpgradeHint = false,
                        actions = actions,
                        content = content,
                        onBuyClick = onBuyClick,
                        onRestoreClick = onRestoreClick
                    )
                    if (showFooter) {
                        AccountFooterSection(onLogoutClick = footerAction)
                    }
                } else {
                    // Label example: upgradeOffer non-null with canUpgrade false gives "Upgrade to
                    // Continue", and a null offer gives "View Premium Options". Both labels call
                    // onOptionsClick.
                    AppButton(
                        text = if (upgradeOffer != null) {
                            localized(
                                "Upgrade to Continue",
                                "\u0627\u0644\u062a\u0631\u0642\u064a\u0629 \u0644\u0644\u0645\u062a\u0627\u0628\u0639\u0629",
                                "\u5347\u7ea7\u7ee7\u7eed\u4f7f\u7528",
                                "\u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647 \u0627\u0631\u062a\u0642\u0627 \u0628\u062f\u0647",
                                "Devam Etmek \u0130\u00e7in Y\u00fckselt"
                            )
                        } else {
                            localized(
                                "View Premium Options",
                                "\u0639\u0631\u0636 \u062e\u064a\u0627\u0631\u0627\u062a Premium",
                                "\u67e5\u770b Premium \u65b9\u6848",
                                "\u062f\u06cc\u062f\u0646 \u06af\u0632\u06cc\u0646\u0647\u200c\u0647\u0627\u06cc Premium",
                                "Premium Se\u00e7eneklerini G\u00f6r"
                            )
                        },
                        onClick = onOptionsClick,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            } else {
                // Not authenticated: upgradeOffer is not consulted here, so neither the promo
                // summary nor the free-tier hint is shown, only the actions or the options button.
                if (canUpgrade) {
                    PremiumUpgradeActionSection(
                        showUpgradeHint = false,
                        actions = actions,
                        content = content,
                        onBuyClick = onBuyClick,
                        onRestoreClick = onRestoreClick
                    )
                    // As in the authenticated branch, the footer appears only alongside the
                    // purchase actions, never next to the fallback button.
                    if (showFooter) {
                        AccountFooterSection(onLogoutClick = footerAction)
                    }
                } else {
                    // Same fallback as the authenticated branch, but the label is always the
                    // options text, because no pending offer is checked on this path.
                    AppButton(
                        text = localized(
                            "View Premium Options",
                            "\u0639\u0631\u0636 \u062e\u064a\u0627\u0631\u0627\u062a Premium",
                            "\u67e5\u770b Premium \u65b9\u6848",
                            "\u062f\u06cc\u062f\u0646 \u06af\u0632\u06cc\u0646\u0647\u200c\u0647\u0627\u06cc Premium",
                            "Premium Se\u00e7eneklerini G\u00f6r"
                        ),
                        onClick = onOptionsClick,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}
