/*
 * Renders one of twenty fixed pieces of Compose UI, plus a fallback server row, chosen by an
 * integer index and fed by one captured value whose expected type depends on that index. A caller
 * builds a ContentLambda with the index and the value, then invokes it with the active Composer
 * and the change flags. invoke casts both arguments and checks whether recomposition may be
 * skipped. It then either draws the chosen branch or jumps to the end of the current group. The
 * branches cover device removal and account deletion messages, account and premium cards,
 * dedicated node dialogs and notices, system VPN buttons, the speed test screen and server list
 * rows. Index 12 is the only branch handed to a helper, renderPremiumRedeemed, which repeats the
 * same skip check on the flags passed to it.
 */
package app.session2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.common.lockIcon
import app.common.rateLimitedMessage
import app.icons.bestLocationIcon
import app.main.SpeedTestScreen
import app.main.formatExpiry
import app.main.trailingIcon
import app.model.AppNotification
import app.model.ManagedDevice
import app.model.PromoActiveState
import app.servers.ServerItemUiModel
import app.servers.ServerListDialogContent
import app.servers.ServerListUi
import app.servers.ServerListViewModel
import app.theme.AppColors
import app.session2.PremiumSections
import com.google.android.gms.internal.measurement.B1_2
import com.google.android.gms.internal.measurement.H1_2

// Composable content lambdas, picked by [index]; [captured] is the value each of them closes over.
class ContentLambda(
    val index: Int,
    val captured: Any?,
) : @Composable (Any?, Any?) -> Unit {

    /**
     * The caller passes the active Composer in p1 and the boxed change flags in p2. Any
     * other argument types fail the casts with a ClassCastException before anything is drawn.
     */
    @Composable
    override fun invoke(p1: Any?, p2: Any?) {
        // Every group start, group end and skip below is issued on this composer. It therefore has
        // to be the one composing the current call, or the group calls would not line up with the
        // composition in progress.
        val composer = p1 as Composer
        // The flags may arrive as any Number and are narrowed with toInt. Only the low two bits
        // are ever read, here and in renderPremiumRedeemed, through the and 0x3 mask.
        val changed = (p2 as Number).toInt()
        // Local alias of captured, so each branch casts the same value. Only renderPremiumRedeemed
        // reads captured directly instead.
        val v = captured

        // Indexes 0 through 19 each have their own case. Any other index, including a negative
        // one, falls to the else branch and is drawn as a server list row. That means a wrong
        // index with any other captured type fails the ServerItemUiModel cast there.
        when (index) {
            // Every branch shares this guard. The infix and binds tighter than !=, so it reads
            // (changed and 3) != 2. The body is skipped only when those two bits equal 2 and the
            // composer reports it may skip. For example, changed = 2 while skipping skips. changed
            // = 0 or 3, or any value while not skipping, draws the content.
            0 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Fills the device name into the %s slot of the template for the current language.
                // v must be a non-null ManagedDevice, or the cast throws before anything is drawn.
                Text(
                    text = LocalizedStrings.format(
                        en = "Remove %s from this Pekpik account? The current device cannot be removed here.",
                        ar = "\u0647\u0644 \u062a\u0631\u064a\u062f \u0625\u0632\u0627\u0644\u0629 %s \u0645\u0646 \u062d\u0633\u0627\u0628 Pekpik \u0647\u0630\u0627\u061f \u0644\u0627 \u064a\u0645\u0643\u0646 \u0625\u0632\u0627\u0644\u0629 \u0627\u0644\u062c\u0647\u0627\u0632 \u0627\u0644\u062d\u0627\u0644\u064a \u0645\u0646 \u0647\u0646\u0627.",
                        zh = "\u8981\u4ece\u6b64 Pekpik \u8d26\u6237\u4e2d\u79fb\u9664 %s \u5417\uff1f\u5f53\u524d\u8bbe\u5907\u65e0\u6cd5\u5728\u8fd9\u91cc\u79fb\u9664\u3002",
                        fa = "\u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u06cc %s \u0631\u0627 \u0627\u0632 \u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 Pekpik \u062d\u0630\u0641 \u06a9\u0646\u06cc\u061f \u062f\u0633\u062a\u06af\u0627\u0647 \u0641\u0639\u0644\u06cc \u0631\u0627 \u0646\u0645\u06cc\u200c\u062a\u0648\u0627\u0646 \u0627\u0632 \u0627\u06cc\u0646\u062c\u0627 \u062d\u0630\u0641 \u06a9\u0631\u062f.",
                        tr = "%s cihaz\u0131n\u0131 bu Pekpik hesab\u0131ndan kald\u0131rmak istiyor musunuz? Ge\u00e7erli cihaz buradan kald\u0131r\u0131lamaz.",
                        (v as ManagedDevice).name,
                    ),
                    color = AppColors.textSecondary,
                )
            } else {
                // When skipping, jumping to the group end reuses what was emitted last time and
                // keeps the composer's position consistent. Every else branch below does the same.
                composer.skipToGroupEnd()
            }
            1 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // The fixed description and the optional subscription warning are stacked with 12
                // dp between them. With no warning, only the description appears and the spacing
                // is unused.
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = LocalizedStrings.text(
                            en = "This permanently removes your Pekpik account on the server and signs this device out.",
                            ar = "\u0633\u064a\u0624\u062f\u064a \u0647\u0630\u0627 \u0625\u0644\u0649 \u0625\u0632\u0627\u0644\u0629 \u062d\u0633\u0627\u0628 Pekpik \u0646\u0647\u0627\u0626\u064a\u0627\u064b \u0645\u0646 \u0627\u0644\u062e\u0627\u062f\u0645 \u0648\u062a\u0633\u062c\u064a\u0644 \u062e\u0631\u0648\u062c \u0647\u0630\u0627 \u0627\u0644\u062c\u0647\u0627\u0632.",
                            zh = "\u8fd9\u4f1a\u4ece\u670d\u52a1\u5668\u6c38\u4e45\u5220\u9664\u4f60\u7684 Pekpik \u8d26\u6237\uff0c\u5e76\u8ba9\u6b64\u8bbe\u5907\u9000\u51fa\u767b\u5f55\u3002",
                            fa = "\u0627\u06cc\u0646 \u06a9\u0627\u0631 \u062d\u0633\u0627\u0628 Pekpik \u0634\u0645\u0627 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0647\u0645\u06cc\u0634\u0647 \u0627\u0632 \u0633\u0631\u0648\u0631 \u062d\u0630\u0641 \u0645\u06cc\u200c\u06a9\u0646\u062f \u0648 \u0627\u06cc\u0646 \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u062e\u0627\u0631\u062c \u0645\u06cc\u200c\u06a9\u0646\u062f.",
                            tr = "Bu i\u015flem Pekpik hesab\u0131n\u0131z\u0131 sunucudan kal\u0131c\u0131 olarak kald\u0131r\u0131r ve bu cihaz\u0131n oturumunu kapat\u0131r.",
                        ),
                        color = AppColors.textSecondary,
                    )
                    // A null provider means there is no subscription to warn about, so the column
                    // holds only the description. Any non-null v must be a SubscriptionProvider.
                    val provider = v as SubscriptionProvider?
                    if (provider != null) {
                        // The when is used as a value and has no else branch. A new
                        // SubscriptionProvider entry therefore needs its own warning branch here
                        // before this code compiles.
                        val warning = when (provider) {
                            // For store-billed subscriptions, the warning says deleting the
                            // account leaves the subscription running. It sends the user to the
                            // store's payments and subscriptions page to cancel first.
                            SubscriptionProvider.GOOGLE_PLAY -> LocalizedStrings.text(
                                en = "Deleting your account does not cancel your Google\u00a0Play subscription. Cancel it first in Google\u00a0Play under Payments & subscriptions.",
                                ar = "\u062d\u0630\u0641 \u0627\u0644\u062d\u0633\u0627\u0628 \u0644\u0627 \u064a\u0644\u063a\u064a \u0627\u0634\u062a\u0631\u0627\u0643\u0643 \u0641\u064a Google\u00a0Play. \u0623\u0644\u063a\u0650\u0647 \u0623\u0648\u0644\u064b\u0627 \u0645\u0646 \u00ab\u0627\u0644\u062f\u0641\u0639\u0627\u062a \u0648\u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643\u0627\u062a\u00bb \u0641\u064a Google\u00a0Play.",
                                zh = "\u5220\u9664\u8d26\u6237\u4e0d\u4f1a\u53d6\u6d88\u4f60\u7684 Google\u00a0Play \u8ba2\u9605\u3002\u8bf7\u5148\u5728 Google\u00a0Play \u7684\u300c\u4ed8\u6b3e\u548c\u8ba2\u9605\u300d\u4e2d\u53d6\u6d88\u8ba2\u9605\u3002",
                                fa = "\u062d\u0630\u0641 \u062d\u0633\u0627\u0628\u060c \u0627\u0634\u062a\u0631\u0627\u06a9 Google\u00a0Play \u0634\u0645\u0627 \u0631\u0627 \u0644\u063a\u0648 \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f. \u0627\u0628\u062a\u062f\u0627 \u0622\u0646 \u0631\u0627 \u0627\u0632 \u00ab\u067e\u0631\u062f\u0627\u062e\u062a\u200c\u0647\u0627 \u0648 \u0627\u0634\u062a\u0631\u0627\u06a9\u200c\u0647\u0627\u00bb \u062f\u0631 Google\u00a0Play \u0644\u063a\u0648 \u06a9\u0646.",
                                tr = "Hesab\u0131n\u0131z\u0131 silmek Google\u00a0Play aboneli\u011finizi iptal etmez. \u00d6nce Google\u00a0Play'de \u00d6demeler ve abonelikler b\u00f6l\u00fcm\u00fcnden iptal edin.",
                            )
                            // For card subscriptions, the warning points to the manage card
                            // subscription control on the same page rather than an outside store.
                            SubscriptionProvider.CARD -> LocalizedStrings.text(
                                en = "Deleting your account does not cancel your card subscription. Cancel it first with Manage card subscription on this page.",
                                ar = "\u062d\u0630\u0641 \u0627\u0644\u062d\u0633\u0627\u0628 \u0644\u0627 \u064a\u0644\u063a\u064a \u0627\u0634\u062a\u0631\u0627\u0643 \u0627\u0644\u0628\u0637\u0627\u0642\u0629. \u0623\u0644\u063a\u0650\u0647 \u0623\u0648\u0644\u064b\u0627 \u0645\u0646 \u00ab\u0625\u062f\u0627\u0631\u0629 \u0627\u0634\u062a\u0631\u0627\u0643 \u0627\u0644\u0628\u0637\u0627\u0642\u0629\u00bb \u0641\u064a \u0647\u0630\u0647 \u0627\u0644\u0635\u0641\u062d\u0629.",
                                zh = "\u5220\u9664\u8d26\u6237\u4e0d\u4f1a\u53d6\u6d88\u4f60\u7684\u94f6\u884c\u5361\u8ba2\u9605\u3002\u8bf7\u5148\u5728\u672c\u9875\u300c\u7ba1\u7406\u94f6\u884c\u5361\u8ba2\u9605\u300d\u4e2d\u53d6\u6d88\u8ba2\u9605\u3002",
                                fa = "\u062d\u0630\u0641 \u062d\u0633\u0627\u0628\u060c \u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0627\u0631\u062a \u0634\u0645\u0627 \u0631\u0627 \u0644\u063a\u0648 \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f. \u0627\u0628\u062a\u062f\u0627 \u0622\u0646 \u0631\u0627 \u0627\u0632 \u00ab\u0645\u062f\u06cc\u0631\u06cc\u062a \u0627\u0634\u062a\u0631\u0627\u06a9 \u06a9\u0627\u0631\u062a\u00bb \u062f\u0631 \u0647\u0645\u06cc\u0646 \u0635\u0641\u062d\u0647 \u0644\u063a\u0648 \u06a9\u0646.",
                                tr = "Hesab\u0131n\u0131z\u0131 silmek kart aboneli\u011finizi iptal etmez. \u00d6nce bu sayfadaki Kart aboneli\u011fini y\u00f6net b\u00f6l\u00fcm\u00fcnden iptal edin.",
                            )
                        }
                        // Drawn in the warning colour so it stands apart from the
                        // secondary-coloured description above it.
                        Text(
                            text = warning,
                            color = AppColors.warning,
                        )
                    }
                }
            } else {
                composer.skipToGroupEnd()
            }
            2 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Account card body: 18 dp side padding, 16 dp top and bottom, and 8 dp between
                // its rows.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 18.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Full-width, top-aligned row holding the account details column.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f) gives this column all of the row's width that is left after
                        // any unweighted children.
                        Column(
                            modifier = Modifier
                                .weight(1f),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Falls back to the not-loaded label when the captured summary, or its
                            // id, is null. A non-null v must be an AccountSummary.
                            val accountId = (v as AccountSummary?)?.id ?: LocalizedStrings.text(
                                en = "Account ID not loaded",
                                ar = "\u0644\u0645 \u064a\u062a\u0645 \u062a\u062d\u0645\u064a\u0644 \u0645\u0639\u0631\u0651\u0641 \u0627\u0644\u062d\u0633\u0627\u0628",
                                zh = "\u8d26\u6237 ID \u672a\u52a0\u8f7d",
                                fa = "\u0634\u0646\u0627\u0633\u0647 \u062d\u0633\u0627\u0628 \u0628\u0627\u0631\u06af\u06cc\u0631\u06cc \u0646\u0634\u062f",
                                tr = "Hesap ID'si y\u00fcklenmedi",
                            )
                            // The id, or its fallback label, is the card's title line in
                            // titleMedium.
                            Text(
                                text = accountId,
                                color = AppColors.textPrimary,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The status row below is fixed and does not depend on v. It always
                            // shows the Active chip and the Synced label whatever the account
                            // state.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The chip text uses the full success colour over the same colour
                                // at 12% alpha, so text and background share a hue.
                                StatusChip(
                                    LocalizedStrings.text(
                                        en = "Active",
                                        ar = "\u0646\u0634\u0637",
                                        zh = "\u6d3b\u8dc3",
                                        fa = "\u0641\u0639\u0627\u0644",
                                        tr = "Aktif",
                                    ),
                                    AppColors.success,
                                    AppColors.success.copy(alpha = 0.12f),
                                )
                                // The icon comes from H1_2.b(), and the localized Synced word sits
                                // beside it.
                                IconLabel(
                                    H1_2.b(),
                                    LocalizedStrings.text(
                                        en = "Synced",
                                        ar = "\u062a\u0645\u062a \u0627\u0644\u0645\u0632\u0627\u0645\u0646\u0629",
                                        zh = "\u5df2\u540c\u6b65",
                                        fa = "\u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0634\u062f",
                                        tr = "Senkron",
                                    ),
                                )
                            }
                        }
                    }
                }
            } else {
                composer.skipToGroupEnd()
            }
            3 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // v must be a composable lambda with ColumnScope as receiver. It runs inside this
                // Column, so it can use column-scoped modifiers such as weight or align.
                val content = v as @Composable ColumnScope.() -> Unit
                // Only 18 dp of horizontal padding is added. Vertical spacing between items is
                // left to the content lambda itself.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 18.dp),
                ) {
                    // Runs the captured content with this Column as its receiver.
                    content()
                }
            } else {
                composer.skipToGroupEnd()
            }
            4 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // This group brackets the cast and the remember call so the cached reference keeps
                // a stable slot. It must be closed by the matching end below before the button is
                // drawn.
                composer.startReplaceableGroup(-1493432205)
                val viewModel = v as DedicatedNodeViewModel
                // Keyed on the view model, remember returns the same function reference across
                // recompositions. The button's onClick keeps its identity while the view model
                // stays the same, and a different view model yields a new reference.
                val onDismiss = remember(viewModel) { viewModel::dismissConfirm }
                // Balances the group opened just above. Leaving it open would misalign every group
                // that follows.
                composer.endReplaceableGroup()
                // The label comes from a shared composable in DedicatedNodeDialogContent. Clicking
                // calls dismissConfirm on the captured view model.
                TextButton(
                    onClick = onDismiss,
                    content = DedicatedNodeDialogContent.dismissButtonContent,
                )
            } else {
                composer.skipToGroupEnd()
            }
            5 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Only ServerAction.DELETE selects the delete title. Any other value, null
                // included, gets the change-IP title.
                val title = if (v == ServerAction.DELETE) {
                    // Each title path opens an outer group with its own key, then an inner group
                    // around the string lookup. The inner group closes inside the branch and the
                    // outer one after the if, so the two paths keep separate slots.
                    composer.startReplaceableGroup(-1493451219)
                    composer.startReplaceableGroup(-359156855)
                    val stringResource = LocalizedStrings.text(
                        en = "Delete your dedicated node?",
                        ar = "\u062d\u0630\u0641 \u062e\u0627\u062f\u0645\u0643 \u0627\u0644\u0645\u062e\u0635\u0635\u061f",
                        zh = "\u786e\u5b9a\u5220\u9664\u72ec\u4eab\u8282\u70b9\uff1f",
                        fa = "\u0633\u0631\u0648\u0631 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u062d\u0630\u0641 \u0634\u0648\u062f\u061f",
                        tr = "\u00d6zel sunucunuz silinsin mi?",
                    )
                    composer.endReplaceableGroup()
                    stringResource
                } else {
                    // Mirrors the delete path: an outer group for this path, then an inner group
                    // around the lookup, each with its own key.
                    composer.startReplaceableGroup(-1493450384)
                    composer.startReplaceableGroup(-424241003)
                    val stringResource2 = LocalizedStrings.text(
                        en = "Change IP?",
                        ar = "\u062a\u063a\u064a\u064a\u0631 IP\u061f",
                        zh = "\u786e\u5b9a\u6362 IP\uff1f",
                        fa = "IP \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0646\u062f\u061f",
                        tr = "IP de\u011fi\u015ftirilsin mi?",
                    )
                    composer.endReplaceableGroup()
                    stringResource2
                }
                // Closes whichever outer group the chosen path opened. Both paths then leave the
                // group stack at the depth they found it.
                composer.endReplaceableGroup()
                // The title is drawn with default text style and colour.
                Text(
                    text = title,
                )
            } else {
                composer.skipToGroupEnd()
            }
            6 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Outer group around the message choice. It closes after the when, once the chosen
                // case has closed its own groups.
                composer.startReplaceableGroup(-617962908)
                // v must be a non-null NoticeKind. The when produces a value without an else, so
                // every NoticeKind needs its own case here.
                val message = when (v as NoticeKind) {
                    NoticeKind.CREATED -> {
                        composer.startReplaceableGroup(-1772247360)
                        val stringResource3 = LocalizedStrings.text(
                            en = "Your dedicated node is ready.",
                            ar = "\u062e\u0627\u062f\u0645\u0643 \u0627\u0644\u0645\u062e\u0635\u0635 \u062c\u0627\u0647\u0632.",
                            zh = "\u72ec\u4eab\u8282\u70b9\u5df2\u5c31\u7eea\uff0c\u53ef\u4ee5\u8fde\u63a5\u4e86\u3002",
                            fa = "\u0633\u0631\u0648\u0631 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0634\u0645\u0627 \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a.",
                            tr = "\u00d6zel sunucunuz haz\u0131r.",
                        )
                        composer.endReplaceableGroup()
                        stringResource3
                    }
                    NoticeKind.REGION_UNAVAILABLE -> {
                        // This case and IP_CHANGE_LIMIT each open two groups and close both before
                        // yielding the string. The other cases open and close one, so the outer
                        // group is balanced on every path.
                        composer.startReplaceableGroup(-1772241497)
                        composer.startReplaceableGroup(420904415)
                        val stringResource4 = LocalizedStrings.text(
                            en = "This region can't be created right now. Please choose another region.",
                            ar = "\u0644\u0627 \u064a\u0645\u0643\u0646 \u0627\u0644\u0625\u0646\u0634\u0627\u0621 \u0641\u064a \u0647\u0630\u0647 \u0627\u0644\u0645\u0646\u0637\u0642\u0629 \u0627\u0644\u0622\u0646. \u064a\u0631\u062c\u0649 \u0627\u062e\u062a\u064a\u0627\u0631 \u0645\u0646\u0637\u0642\u0629 \u0623\u062e\u0631\u0649.",
                            zh = "\u8be5\u533a\u57df\u6682\u65f6\u65e0\u6cd5\u521b\u5efa\uff0c\u8bf7\u6362\u4e2a\u533a\u57df",
                            fa = "\u0641\u0639\u0644\u0627\u064b \u062f\u0631 \u0627\u06cc\u0646 \u0645\u0646\u0637\u0642\u0647 \u0646\u0645\u06cc\u200c\u062a\u0648\u0627\u0646 \u0633\u0627\u062e\u062a. \u0645\u0646\u0637\u0642\u0647 \u062f\u06cc\u06af\u0631\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f.",
                            tr = "Bu b\u00f6lgede \u015fu an olu\u015fturulam\u0131yor. L\u00fctfen ba\u015fka bir b\u00f6lge se\u00e7in.",
                        )
                        composer.endReplaceableGroup()
                        composer.endReplaceableGroup()
                        stringResource4
                    }
                    NoticeKind.ALREADY_OWNED -> {
                        composer.startReplaceableGroup(-1772239280)
                        val stringResource5 = LocalizedStrings.text(
                            en = "You already have a dedicated node. Each person can have one.",
                            ar = "\u0644\u062f\u064a\u0643 \u062e\u0627\u062f\u0645 \u0645\u062e\u0635\u0635 \u0628\u0627\u0644\u0641\u0639\u0644. \u0644\u0643\u0644 \u0634\u062e\u0635 \u062e\u0627\u062f\u0645 \u0648\u0627\u062d\u062f.",
                            zh = "\u4f60\u5df2\u7ecf\u6709\u4e00\u53f0\u72ec\u4eab\u8282\u70b9\u4e86\uff0c\u6bcf\u4eba\u9650 1 \u53f0\u3002",
                            fa = "\u0634\u0645\u0627 \u0627\u0632 \u0642\u0628\u0644 \u06cc\u06a9 \u0633\u0631\u0648\u0631 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u062f\u0627\u0631\u06cc\u062f. \u0647\u0631 \u0646\u0641\u0631 \u06cc\u06a9 \u0633\u0631\u0648\u0631.",
                            tr = "Zaten bir \u00f6zel sunucunuz var. Ki\u015fi ba\u015f\u0131na bir tane.",
                        )
                        composer.endReplaceableGroup()
                        stringResource5
                    }
                    NoticeKind.RATE_LIMITED -> {
                        composer.startReplaceableGroup(-1772230176)
                        // The rate-limit text comes from the shared rateLimitedMessage helper
                        // instead of a local template. Its wording is defined there, not here.
                        val rateLimited = rateLimitedMessage()
                        composer.endReplaceableGroup()
                        rateLimited
                    }
                    NoticeKind.SERVICE_BUSY -> {
                        composer.startReplaceableGroup(-1772228513)
                        val stringResource6 = LocalizedStrings.text(
                            en = "Your node is being updated. Please try again shortly.",
                            ar = "\u064a\u062c\u0631\u064a \u062a\u062d\u062f\u064a\u062b \u062e\u0627\u062f\u0645\u0643. \u062d\u0627\u0648\u0644 \u0628\u0639\u062f \u0642\u0644\u064a\u0644.",
                            zh = "\u8282\u70b9\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
                            fa = "\u0633\u0631\u0648\u0631 \u062f\u0631 \u062d\u0627\u0644 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u0633\u062a. \u06a9\u0645\u06cc \u0628\u0639\u062f \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.",
                            tr = "Sunucunuz g\u00fcncelleniyor. L\u00fctfen birazdan tekrar deneyin.",
                        )
                        composer.endReplaceableGroup()
                        stringResource6
                    }
                    NoticeKind.IP_CHANGE_LIMIT -> {
                        // Second case with a doubled group. Both ends below must stay paired with
                        // these two starts.
                        composer.startReplaceableGroup(-1772219803)
                        composer.startReplaceableGroup(2096314663)
                        val stringResource7 = LocalizedStrings.text(
                            en = "You've used all IP changes.",
                            ar = "\u0627\u0633\u062a\u062e\u062f\u0645\u062a \u0643\u0644 \u0645\u0631\u0627\u062a \u062a\u063a\u064a\u064a\u0631 IP.",
                            zh = "\u6362 IP \u6b21\u6570\u5df2\u7528\u5b8c\u3002",
                            fa = "\u0647\u0645\u0647 \u062f\u0641\u0639\u0627\u062a \u062a\u063a\u06cc\u06cc\u0631 IP \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a.",
                            tr = "T\u00fcm IP de\u011fi\u015ftirme haklar\u0131n\u0131z\u0131 kulland\u0131n\u0131z.",
                        )
                        composer.endReplaceableGroup()
                        composer.endReplaceableGroup()
                        stringResource7
                    }
                    NoticeKind.NODE_GONE -> {
                        composer.startReplaceableGroup(-1772217882)
                        val stringResource8 = LocalizedStrings.text(
                            en = "This dedicated node no longer exists.",
                            ar = "\u0644\u0645 \u064a\u0639\u062f \u0647\u0630\u0627 \u0627\u0644\u062e\u0627\u062f\u0645 \u0627\u0644\u0645\u062e\u0635\u0635 \u0645\u0648\u062c\u0648\u062f\u064b\u0627.",
                            zh = "\u8be5\u72ec\u4eab\u8282\u70b9\u5df2\u4e0d\u5b58\u5728\u3002",
                            fa = "\u0627\u06cc\u0646 \u0633\u0631\u0648\u0631 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u062f\u06cc\u06af\u0631 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.",
                            tr = "Bu \u00f6zel sunucu art\u0131k mevcut de\u011fil.",
                        )
                        composer.endReplaceableGroup()
                        stringResource8
                    }
                    NoticeKind.NETWORK_ERROR -> {
                        composer.startReplaceableGroup(-1772211048)
                        val stringResource9 = LocalizedStrings.text(
                            en = "Network error. Please try again.",
                            ar = "\u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u0634\u0628\u0643\u0629. \u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
                            zh = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5\u3002",
                            fa = "\u062e\u0637\u0627\u06cc \u0634\u0628\u06a9\u0647. \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.",
                            tr = "A\u011f hatas\u0131. L\u00fctfen tekrar deneyin.",
                        )
                        composer.endReplaceableGroup()
                        stringResource9
                    }
                    NoticeKind.GENERIC -> {
                        composer.startReplaceableGroup(-1772204619)
                        val stringResource10 = LocalizedStrings.text(
                            en = "Something went wrong. Please try again later.",
                            ar = "\u062d\u062f\u062b \u062e\u0637\u0623. \u062d\u0627\u0648\u0644 \u0644\u0627\u062d\u0642\u064b\u0627.",
                            zh = "\u64cd\u4f5c\u672a\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
                            fa = "\u0645\u0634\u06a9\u0644\u06cc \u067e\u06cc\u0634 \u0622\u0645\u062f. \u0628\u0639\u062f\u0627\u064b \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.",
                            tr = "Bir sorun olu\u015ftu. L\u00fctfen daha sonra tekrar deneyin.",
                        )
                        composer.endReplaceableGroup()
                        stringResource10
                    }
                    NoticeKind.IP_CHANGE_ACCEPTED -> {
                        composer.startReplaceableGroup(-1772196939)
                        val stringResource11 = LocalizedStrings.text(
                            en = "Changing IP. Your node will be back shortly.",
                            ar = "\u062c\u0627\u0631\u064d \u062a\u063a\u064a\u064a\u0631 IP\u060c \u0633\u064a\u0639\u0648\u062f \u062e\u0627\u062f\u0645\u0643 \u0642\u0631\u064a\u0628\u064b\u0627.",
                            zh = "\u6b63\u5728\u66f4\u6362 IP\uff0c\u7a0d\u540e\u81ea\u52a8\u6062\u590d\u53ef\u7528\u3002",
                            fa = "\u062f\u0631 \u062d\u0627\u0644 \u062a\u063a\u06cc\u06cc\u0631 IP\u061b \u0633\u0631\u0648\u0631 \u0628\u0647\u200c\u0632\u0648\u062f\u06cc \u0628\u0631\u0645\u06cc\u200c\u06af\u0631\u062f\u062f.",
                            tr = "IP de\u011fi\u015ftiriliyor, sunucunuz k\u0131sa s\u00fcre i\u00e7inde geri gelecek.",
                        )
                        composer.endReplaceableGroup()
                        stringResource11
                    }
                    NoticeKind.DELETED -> {
                        composer.startReplaceableGroup(-1772188669)
                        val stringResource12 = LocalizedStrings.text(
                            en = "Your dedicated node has been deleted.",
                            ar = "\u062a\u0645 \u062d\u0630\u0641 \u062e\u0627\u062f\u0645\u0643 \u0627\u0644\u0645\u062e\u0635\u0635.",
                            zh = "\u72ec\u4eab\u8282\u70b9\u5df2\u5220\u9664\u3002",
                            fa = "\u0633\u0631\u0648\u0631 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0634\u0645\u0627 \u062d\u0630\u0641 \u0634\u062f.",
                            tr = "\u00d6zel sunucunuz silindi.",
                        )
                        composer.endReplaceableGroup()
                        stringResource12
                    }
                    NoticeKind.PROVISIONING -> {
                        composer.startReplaceableGroup(-1772182561)
                        val stringResource13 = LocalizedStrings.text(
                            en = "Your node is almost ready. Please try connecting again in a moment.",
                            ar = "\u062e\u0627\u062f\u0645\u0643 \u0639\u0644\u0649 \u0648\u0634\u0643 \u0627\u0644\u062c\u0627\u0647\u0632\u064a\u0629. \u062d\u0627\u0648\u0644 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0639\u062f \u0644\u062d\u0638\u0627\u062a.",
                            zh = "\u8282\u70b9\u5373\u5c06\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u518d\u70b9\u8fde\u63a5\u3002",
                            fa = "\u0633\u0631\u0648\u0631 \u062a\u0642\u0631\u06cc\u0628\u0627\u064b \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a. \u06a9\u0645\u06cc \u0628\u0639\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0635\u0644 \u0634\u0648\u06cc\u062f.",
                            tr = "Sunucunuz neredeyse haz\u0131r. L\u00fctfen birazdan tekrar ba\u011flan\u0131n.",
                        )
                        composer.endReplaceableGroup()
                        stringResource13
                    }
                }
                // Balances the group opened before the when. This is reached only after the chosen
                // case has closed its own groups.
                composer.endReplaceableGroup()
                // The chosen notice gets 12 dp of padding on every side and the primary text
                // colour.
                Text(
                    text = message,
                    modifier = Modifier
                        .padding(12.dp),
                    color = AppColors.textPrimary,
                )
            } else {
                composer.skipToGroupEnd()
            }
            7 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // A 40 dp box with 10 dp of padding leaves a 20 dp area, 40 minus 2 × 10, with the
                // icon centred in it. v must be the ImageVector to draw.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .padding(10.dp),
                    contentAlignment = Alignment.Center,
                    content = {
                        Icon(
                            imageVector = v as ImageVector,
                            contentDescription = null,
                            tint = AppColors.textSecondary,
                        )
                    },
                )
            } else {
                composer.skipToGroupEnd()
            }
            8 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // A 32 dp box centres a 16 dp icon, leaving 8 dp on each side. The icon itself
                // comes from B1_2.a().
                Box(
                    modifier = Modifier
                        .size(32.dp),
                    contentAlignment = Alignment.Center,
                    content = {
                        Icon(
                            imageVector = B1_2.a(),
                            contentDescription = null,
                            tint = if ((v as AppState).isActive()) {
                                // Full accent colour when the captured AppState reports active.
                                // Otherwise the same accent is drawn at 45% alpha, so both states
                                // keep the same hue. v must be an AppState.
                                AppColors.accent
                            } else {
                                AppColors.accent.copy(alpha = 0.45f)
                            },
                            modifier = Modifier
                                .size(16.dp),
                        )
                    },
                )
            } else {
                composer.skipToGroupEnd()
            }
            9 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Same grouping as index 4. The cast and remember sit in their own group, which
                // closes before the button.
                composer.startReplaceableGroup(-689091884)
                val viewModel = v as DetailViewModel
                // Cached per view model so the dismissDetail reference keeps the same identity
                // across recompositions.
                val onDismiss = remember(viewModel) { viewModel::dismissDetail }
                composer.endReplaceableGroup()
                // The label comes from DetailDialogContent. Clicking calls dismissDetail on the
                // captured view model.
                TextButton(
                    onClick = onDismiss,
                    content = DetailDialogContent.dismissButtonContent,
                )
            } else {
                composer.skipToGroupEnd()
            }
            10 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // v must be an AppNotification. Its message is shown unchanged in the primary text
                // colour.
                Text(
                    text = (v as AppNotification).message,
                    color = AppColors.textPrimary,
                )
            } else {
                composer.skipToGroupEnd()
            }
            11 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // The three texts below are emitted straight into the caller's layout with no
                // wrapping container. How they line up therefore depends on whatever hosts this
                // lambda. v must be a PromoActiveState.
                val promo = v as PromoActiveState
                Text(
                    text = promo.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = AppColors.textPrimary,
                )
                // promo.days fills the %d slot. For example, 30 gives "30-day Premium" in English,
                // drawn in the success colour.
                Text(
                    text = LocalizedStrings.format(
                        en = "%d-day Premium",
                        ar = "Premium \u0644\u0645\u062f\u0629 %d \u064a\u0648\u0645\u064b\u0627",
                        zh = "%d \u5929 Premium",
                        fa = "Premium %d \u0631\u0648\u0632\u0647",
                        tr = "%d g\u00fcnl\u00fck Premium",
                        promo.days,
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.success,
                )
                // The expiry value goes through formatExpiry first, and the formatted result fills
                // the %s slot of each language's template.
                Text(
                    text = LocalizedStrings.format(
                        en = "Expires %s",
                        ar = "\u064a\u0646\u062a\u0647\u064a %s",
                        zh = "\u5230\u671f\u4e8e %s",
                        fa = "\u067e\u0627\u06cc\u0627\u0646 %s",
                        tr = "%s tarihinde biter",
                        formatExpiry(promo.expiresAt),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textSecondary,
                )
            } else {
                composer.skipToGroupEnd()
            }
            // Passes the composer and flags on, so the helper can run the same skip check on them.
            // The helper reads captured itself rather than v.
            12 -> renderPremiumRedeemed(composer, changed)
            13 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // v must be a ReactivationPresentationModel. Its message is drawn with default
                // style and colour.
                Text(
                    text = (v as ReactivationPresentationModel).message,
                )
            } else {
                composer.skipToGroupEnd()
            }
            14 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // v is the click handler itself, with no arguments. The test tag lets UI tests
                // find this settings button.
                TextButton(
                    onClick = v as () -> Unit,
                    modifier = Modifier
                        .testTag("elteto.system_vpn.settings"),
                    content = SystemVpnDialogContent.settingsButtonContent,
                )
            } else {
                composer.skipToGroupEnd()
            }
            15 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Same handler cast as index 14, but with the secondary label from
                // SystemVpnDialogContent and no test tag.
                TextButton(
                    onClick = v as () -> Unit,
                    content = SystemVpnDialogContent.secondaryButtonContent,
                )
            } else {
                composer.skipToGroupEnd()
            }
            16 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // The speed test screen is given the full available size. v must be its
                // SpeedTestDependencies.
                val fillMaxSize = Modifier.fillMaxSize()
                SpeedTestScreen(v as SpeedTestDependencies, fillMaxSize)
            } else {
                composer.skipToGroupEnd()
            }
            17 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Same content-lambda pattern as index 3. The padding and item spacing here come
                // from PremiumSections, so changing those values restyles every section built
                // through this index.
                val content = v as @Composable ColumnScope.() -> Unit
                Column(
                    modifier = Modifier
                        .padding(PremiumSections.contentPadding),
                    verticalArrangement = Arrangement.spacedBy(PremiumSections.itemSpacing),
                ) {
                    content()
                }
            } else {
                composer.skipToGroupEnd()
            }
            18 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Same grouping as indexes 4 and 9 around the cast and the cached reference.
                composer.startReplaceableGroup(1951742009)
                val viewModel = v as ServerListViewModel
                // Cached per view model so the dismissSharedOnlyUpgradePrompt reference stays
                // stable while the view model is unchanged.
                val onDismiss = remember(viewModel) { viewModel::dismissSharedOnlyUpgradePrompt }
                composer.endReplaceableGroup()
                TextButton(
                    onClick = onDismiss,
                    content = ServerListDialogContent.dismissButtonContent,
                )
            } else {
                composer.skipToGroupEnd()
            }
            19 ->             if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Best-location row, with 12 dp between its four parts: a circular icon, a
                // weighted text column, the rtt label and a trailing icon.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // A 40 dp circle filled with the server list icon background sits behind a
                    // white best-location icon.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(ServerListUi.iconBackground, CircleShape),
                        contentAlignment = Alignment.Center,
                        content = {
                            Icon(
                                imageVector = bestLocationIcon(),
                                contentDescription = null,
                                tint = Color.White,
                            )
                        },
                    )
                    // weight(1f) makes the text column absorb the spare width, which pushes the
                    // rtt label and trailing icon to the row's end.
                    Column(
                        modifier = Modifier
                            .weight(1f),
                    ) {
                        Text(
                            text = ServerListUi.localized(
                                en = "Best Location",
                                ar = "\u0623\u0641\u0636\u0644 \u0645\u0648\u0642\u0639",
                                zh = "\u6700\u4f73\u4f4d\u7f6e",
                                fa = "\u0628\u0647\u062a\u0631\u06cc\u0646 \u0645\u06a9\u0627\u0646",
                                tr = "En \u0130yi Konum",
                            ),
                            style = MaterialTheme.typography.titleMedium,
                            color = ServerListUi.primaryText,
                        )
                        Text(
                            text = ServerListUi.localized(
                                en = "Automatically connects to an available server",
                                ar = "\u064a\u062a\u0635\u0644 \u062a\u0644\u0642\u0627\u0626\u064a\u064b\u0627 \u0628\u062e\u0627\u062f\u0645 \u0645\u062a\u0627\u062d",
                                zh = "\u81ea\u52a8\u8fde\u63a5\u53ef\u7528\u7684\u8282\u70b9",
                                fa = "\u0628\u0647\u200c\u0637\u0648\u0631 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0628\u0647 \u06cc\u06a9 \u0633\u0631\u0648\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0648\u0635\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f",
                                tr = "Kullan\u0131labilir bir sunucuya otomatik ba\u011flan\u0131r",
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = ServerListUi.secondaryText,
                        )
                    }
                    // v is a nullable Int. Null shows AUTO, and any value shows with an ms suffix;
                    // for example, 120 gives "120ms".
                    val rtt = v as Int?
                    val text = rtt?.let { "${it}ms" } ?: "AUTO"
                    // The label is bold; only its colour depends on the value.
                    Text(
                        text = text,
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                        color = if (rtt != null) {
                            // Colour bands, where the first matching test wins: under 80 is
                            // positive, 80 through 179 is caution, and 180 or more is negative.
                            // For example, 79 is positive, 120 is caution and 180 is negative. Any
                            // value under 80, including a negative one, counts as positive.
                            when {
                                rtt < 80 -> ServerListUi.positive
                                rtt < 180 -> ServerListUi.caution
                                else -> ServerListUi.negative
                            }
                        } else {
                            // Without a value, AUTO takes the secondary text colour instead of a
                            // band colour.
                            ServerListUi.secondaryText
                        },
                    )
                    // 14 dp trailing icon in the muted icon colour. It has no content description,
                    // so accessibility services skip it.
                    Icon(
                        imageVector = trailingIcon(),
                        tint = ServerListUi.mutedIcon,
                        modifier = Modifier
                            .size(14.dp),
                        contentDescription = null,
                    )
                }
            } else {
                composer.skipToGroupEnd()
            }
            else -> if ((changed and 0x3 != 0x2 || !composer.skipping)) {
                // Fallback branch for every index not listed above. v must be a ServerItemUiModel.
                val value = v as ServerItemUiModel
                // An offline server's whole row is drawn at 55% opacity, and an online one at full
                // opacity. This dims the text and icons alike.
                Row(
                    modifier = Modifier
                        .padding(14.dp)
                        .alpha(if (value.offline) 0.55f else 1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The region label's title for the server's region code leads the row in large
                    // type.
                    Text(
                        text = ServerListUi.regionLabel(value.regionCode).title,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Column(
                        modifier = Modifier
                            .weight(1f),
                    ) {
                        val tier = value.tier
                        // Free tiers show the localized Free word joined by a middle dot to the
                        // region label's subtitle. Other tiers show the model's own subtitle
                        // unchanged.
                        val subtitle = if (tier.isFree()) {
                            ServerListUi.localized(
                                en = "Free",
                                ar = "\u0645\u062c\u0627\u0646\u064a",
                                zh = "\u514d\u8d39",
                                fa = "\u0631\u0627\u06cc\u06af\u0627\u0646",
                                tr = "\u00dccretsiz",
                            ) + " \u00b7 " + ServerListUi.regionLabel(value.regionCode).subtitle
                        } else {
                            value.subtitle
                        }
                        Text(
                            text = subtitle,
                            style = MaterialTheme.typography.titleMedium,
                            color = ServerListUi.primaryText,
                        )
                        // Second line, in order of precedence. Offline shows Server Offline,
                        // otherwise a non-free server shows its raw region code, and a free online
                        // server gets no second line.
                        if (value.offline) {
                            Text(
                                text = ServerListUi.localized(
                                    en = "Server Offline",
                                    ar = "\u0627\u0644\u062e\u0627\u062f\u0645 \u063a\u064a\u0631 \u0645\u062a\u0635\u0644",
                                    zh = "\u8282\u70b9\u5df2\u4e0b\u7ebf",
                                    fa = "\u0633\u0631\u0648\u0631 \u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a",
                                    tr = "Sunucu \u00e7evrimd\u0131\u015f\u0131",
                                ),
                                style = MaterialTheme.typography.bodySmall,
                                color = ServerListUi.secondaryText,
                            )
                        } else if (!tier.isFree()) {
                            Text(
                                text = value.regionCode,
                                style = MaterialTheme.typography.bodySmall,
                                color = ServerListUi.secondaryText,
                            )
                        }
                    }
                    // The lock icon appears only when access exists, carries a lock reason and the
                    // server is online, so an offline server never shows it. Access being null
                    // counts as unlocked.
                    if (value.access?.lockReason != null && !value.offline) {
                        // Unlike the other icons here, the lock carries a localized content
                        // description, so accessibility services announce it.
                        Icon(
                            imageVector = lockIcon(),
                            contentDescription = ServerListUi.localized(
                                en = "Locked",
                                ar = "\u0645\u0642\u0641\u0644",
                                zh = "\u9501\u5b9a",
                                fa = "\u0642\u0641\u0644",
                                tr = "Kilitli",
                            ),
                            modifier = Modifier
                                .size(18.dp),
                            tint = ServerListUi.mutedIcon,
                        )
                    }
                    // The Connected label is checked separately from the offline and lock states,
                    // so it can appear alongside either.
                    if (value.connected) {
                        Text(
                            text = ServerListUi.localized(
                                en = "Connected",
                                ar = "\u0645\u062a\u0635\u0644",
                                zh = "\u5df2\u8fde\u63a5",
                                fa = "\u0645\u062a\u0635\u0644",
                                tr = "Ba\u011fland\u0131",
                            ),
                            style = MaterialTheme.typography.labelSmall,
                            color = ServerListUi.positive,
                        )
                    }
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    }

    /**
     * Draws the reward-unlocked card for index 12, using the same skip test as invoke on the flags
     * passed in. The outcome comes from captured, which must be a RedeemOutcome.
     */
    @Composable
    private fun renderPremiumRedeemed(composer: Composer, changed: Int) {
        // Same guard as every invoke branch: the card is skipped only when the low two bits equal
        // 2 and the composer may skip.
        if ((changed and 0x3 != 0x2 || !composer.skipping)) {
            // Same padding and spacing as the account card at index 2: 18 dp sides, 16 dp top and
            // bottom, and 8 dp between rows.
            Column(
                modifier = Modifier
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A fixed heading, independent of the outcome.
                Text(
                    text = LocalizedStrings.text(
                        en = "Reward unlocked",
                        ar = "\u062a\u0645 \u0641\u062a\u062d \u0627\u0644\u0645\u0643\u0627\u0641\u0623\u0629",
                        zh = "\u5956\u52b1\u5df2\u89e3\u9501",
                        fa = "\u067e\u0627\u062f\u0627\u0634 \u0628\u0627\u0632 \u0634\u062f",
                        tr = "\u00d6d\u00fcl a\u00e7\u0131ld\u0131",
                    ),
                    style = MaterialTheme.typography.titleSmall,
                    color = AppColors.textPrimary,
                )
                // Read from captured directly. A different type fails the cast here after the
                // Column and heading have already been started.
                val outcome = captured as RedeemOutcome
                // Premium starts now, or is queued after the current plan.
                val message = if (outcome.activated) {
                    LocalizedStrings.text(
                        en = "Premium has been activated.",
                        ar = "\u062a\u0645 \u062a\u0641\u0639\u064a\u0644 Premium.",
                        zh = "Premium \u5df2\u6fc0\u6d3b\u3002",
                        fa = "Premium \u0641\u0639\u0627\u0644 \u0634\u062f.",
                        tr = "Premium etkinle\u015ftirildi.",
                    )
                } else {
                    LocalizedStrings.text(
                        en = "Redemption saved. Premium will start after your current plan ends.",
                        ar = "\u062a\u0645 \u062d\u0641\u0638 \u0627\u0644\u0627\u0633\u062a\u0631\u062f\u0627\u062f. \u0633\u064a\u0628\u062f\u0623 Premium \u0628\u0639\u062f \u0627\u0646\u062a\u0647\u0627\u0621 \u062e\u0637\u062a\u0643 \u0627\u0644\u062d\u0627\u0644\u064a\u0629.",
                        zh = "\u5151\u6362\u5df2\u4fdd\u5b58\uff0cPremium \u5c06\u5728\u5f53\u524d\u8ba1\u5212\u7ed3\u675f\u540e\u5f00\u59cb\u3002",
                        fa = "\u0631\u062f\u06cc\u0645 \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f. Premium \u0628\u0639\u062f \u0627\u0632 \u067e\u0627\u06cc\u0627\u0646 \u067e\u0644\u0646 \u0641\u0639\u0644\u06cc \u0634\u0631\u0648\u0639 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                        tr = "Kullan\u0131m kaydedildi. Premium mevcut plan bitince ba\u015flayacak.",
                    )
                }
                // The activation or queued message is drawn in the success colour, whichever
                // branch produced it.
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.success,
                )
                // outcome.detail is shown as given, beneath the message, in the secondary colour.
                // It is not localized here.
                Text(
                    text = outcome.detail,
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.textSecondary,
                )
            }
        } else {
            // When skipping, the previous card is kept as it was, as in invoke's branches.
            composer.skipToGroupEnd()
        }
    }
}
