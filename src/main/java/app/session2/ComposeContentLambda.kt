/*
 * Renders one of several unrelated Compose bodies from a single class: the integer kind picks the
 * branch in invoke(), and four untyped slots carry that branch's inputs. Each branch casts the
 * slots back to the concrete types it expects, so the values stored must match the kind, and a
 * mismatch throws a ClassCastException during composition. The secondary constructors fix the kind
 * at 1, 5 or 6 and place their arguments into the slots where the matching branch reads them.
 * Other kinds are built with the primary constructor. Click handlers are wrapped in remember so
 * the same action object is reused across recompositions.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.actions.CallbackAction
import app.core.TelemetrySeparator
import app.core.TelemetryValue
import app.core.sessionIcon
import app.icons.download.downloadIcon
import app.icons.ping.pingIcon
import app.icons.upload.uploadIcon
import app.main.PrimaryButton
import app.main.RedeemDialog
import app.model.AppNotification
import app.model.UserAccount
import app.permission.PermissionRequester
import app.servers.ServerItemUiModel
import app.servers.ServerListViewModel
import app.servers.ServerRow
import app.servers.ServerSelectAction
import app.servers.localizedLabel
import app.vpn.ui.AppColors

/**
 * Composable content shared by several screens; [kind] selects which body is rendered.
 */
@Suppress("UNCHECKED_CAST")
class ComposeContentLambda(
    val primary: Any?,
    val tertiary: Any?,
    val quaternary: Any?,
    val secondary: Any?,
    val kind: Int,
) {
    /**
     * Builds the account submit button (kind 1). The argument order differs from the slot order:
     * the account goes to secondary and the two states go to tertiary and quaternary, which is
     * where branch 1 reads them.
     */
    constructor(
        postLogin: AccountScreenModel,
        selectedPartitionAtSubmit: UserAccount,
        reason: MutableState<*>,
        redeemRequestMessage: MutableState<String>,
    ) : this(
        postLogin,
        reason,
        redeemRequestMessage,
        selectedPartitionAtSubmit,
        1
    )

    /**
     * Builds a server row. Kind 6 has no branch of its own and falls to the else branch, which
     * reads the view model from quaternary and the refresh callback from secondary.
     */
    constructor(
        model: ServerItemUiModel,
        redeemInput: ServerListViewModel,
        redeemRequestMessage: () -> Unit,
        reason: MutableState<*>,
    ) : this(
        model,
        reason,
        redeemInput,
        redeemRequestMessage,
        6
    )

    /**
     * Builds the permission enable button (kind 5). The requester becomes primary and the first
     * state becomes tertiary, matching what branch 5 reads.
     */
    constructor(
        redeemInput: MutableState<*>,
        model: PermissionRequester,
        launchPromoScan: MutableState<*>,
        redeemRequestMessage: MutableState<*>,
    ) : this(
        model,
        redeemInput,
        launchPromoScan,
        redeemRequestMessage,
        5
    )

    /**
     * As an operator, an instance can be called like a composable lambda, for example content().
     * Only the single branch chosen by kind is composed.
     */
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                val dialogModifier = Modifier.testTag("elteto.account.redeem.dialog")
                val redeemInput = (tertiary as State<RedeemUiState>).value
                val options = RedeemDialogOptions()
                val model = primary as RedeemViewModel
                // Each method reference is remembered with the model as its key. RedeemDialog
                // therefore gets the same callback instances across recompositions and a new set
                // only when the model changes.
                val onCodeChange = remember(model) { model::updateCode }
                val onSubmit = remember(model) { model::submitManualCode }
                val onRefresh = remember(model) { model::refreshStatus }
                val showRedeemScanner = secondary as MutableState<*>
                // This remember has no keys, so the action is created on first composition and
                // keeps the two states it captured then.
                val onScan = remember {
                    PairedStateAction(quaternary as MutableState<*>, showRedeemScanner, 1)
                }
                // Closing the scanner is a separate action on the same showRedeemScanner state
                // that onScan receives.
                val onCloseScanner = remember { StateAction(showRedeemScanner, 14) }
                RedeemDialog(
                    redeemInput,
                    options,
                    onScan,
                    onCodeChange,
                    onSubmit,
                    onCloseScanner,
                    onRefresh,
                    dialogModifier
                )
            }
            1 -> {
                val screenModel = primary as AccountScreenModel
                val account = secondary as UserAccount
                val refCode = quaternary as MutableState<String>
                // The action is keyed on the screen model and the account. The state references
                // are captured when it is first built for that key pair.
                val onSubmit = remember(screenModel, account) {
                    ClickAction(screenModel, account, tertiary as MutableState<*>, refCode, 2)
                }
                // Reading refCode.value here subscribes this composition, so enabled is recomputed
                // on each edit. Input of only spaces, such as "  ", trims to length 0 and keeps
                // the button disabled.
                Button(
                    onClick = onSubmit,
                    enabled = refCode.value.trim().length > 0,
                    content = RedeemContents.submitLabel
                )
            }
            2 -> {
                val content = primary as @Composable () -> Unit
                val presentation = tertiary as DetailModel
                val onPrimary = quaternary as () -> Unit
                val onSecondary = secondary as () -> Unit
                // The content is placed inside BoxWithConstraints, so it is laid out within that
                // box's incoming constraints.
                BoxWithConstraints {
                    ConstrainedDetailContent(content, presentation, onPrimary, onSecondary)
                }
            }
            3 -> {
                // Each of the four telemetry cells gets weight 1f, so they share the row width
                // equally, with a separator between neighbours.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // localizedText takes five variants of the same label, with the English one
                    // first.
                    val downloadLabel = localizedText(
                        "Download",
                        "\u062A\u0646\u0632\u064A\u0644",
                        "\u4E0B\u8F7D",
                        "\u062F\u0627\u0646\u0644\u0648\u062F",
                        "\u0130ndirme"
                    )
                    TelemetryValue(Modifier.weight(1f), downloadIcon, primary as String, downloadLabel, AppColors.Success)
                    TelemetrySeparator()
                    val uploadLabel = localizedText(
                        "Upload",
                        "\u0631\u0641\u0639",
                        "\u4E0A\u4F20",
                        "\u0622\u067E\u0644\u0648\u062F",
                        "Y\u00FCkleme"
                    )
                    TelemetryValue(Modifier.weight(1f), uploadIcon, tertiary as String, uploadLabel, AppColors.Accent)
                    TelemetrySeparator()
                    val pingLabel = localizedText(
                        "Ping",
                        "\u0632\u0645\u0646 \u0627\u0644\u0648\u0635\u0648\u0644",
                        "Ping",
                        "\u067E\u06CC\u0646\u06AF",
                        "Ping"
                    )
                    val pingInfo = quaternary as String
                    // Only an exact trailing "ms" is stripped. "42ms" gives 42 (Success), "120ms"
                    // gives 120 (Warning) and "250ms" gives 250 (Danger). "42 ms" or "--" fail to
                    // parse and give Muted.
                    val pingMillis = pingInfo.removeSuffix("ms").toIntOrNull()
                    // Ping colour: unknown, good (< 80 ms), fair (< 180 ms), poor
                    val pingColor = when {
                        pingMillis == null -> AppColors.Muted
                        pingMillis < 80 -> AppColors.Success
                        pingMillis < 180 -> AppColors.Warning
                        else -> AppColors.Danger
                    }
                    TelemetryValue(Modifier.weight(1f), pingIcon, pingInfo, pingLabel, pingColor)
                    TelemetrySeparator()
                    val sessionInfo = localizedText(
                        "Session",
                        "\u0627\u0644\u062C\u0644\u0633\u0629",
                        "\u672C\u6B21",
                        "\u0646\u0634\u0633\u062A",
                        "Oturum"
                    )
                    TelemetryValue(Modifier.weight(1f), sessionIcon, secondary as String, sessionInfo, AppColors.Info)
                }
            }
            4 -> {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    val notification = primary as AppNotification
                    // A null summary and a blank summary are treated the same: no summary line is
                    // drawn.
                    val summaryText = notification.summary?.takeUnless { it.isBlank() }
                    if (summaryText != null) {
                        Text(summaryText, color = AppColors.Highlight, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(notification.body, color = AppColors.Muted, style = MaterialTheme.typography.bodyMedium)
                    // The call-to-action button appears only when there is a target; without one,
                    // only the text is shown.
                    val target = tertiary as NotificationTarget?
                    if (target != null) {
                        // A null or blank CTA label falls back to the localized default.
                        val ctaLabel = notification.ctaLabel?.takeUnless { it.isBlank() }
                            ?: localizedText(
                                "Open",
                                "\u0641\u062A\u062D",
                                "\u6253\u5F00",
                                "\u0628\u0627\u0632 \u06A9\u0631\u062F\u0646",
                                "A\u00E7"
                            )
                        val onAction = quaternary as (NotificationTarget) -> Unit
                        val handler = secondary as NotificationHandler
                        // The action is rebuilt whenever the callback, target or handler changes,
                        // so a click always uses the current target.
                        val onOpen = remember(onAction, target, handler) {
                            CallbackAction(onAction, target, handler, 15)
                        }
                        PrimaryButton(ctaLabel, onOpen, Modifier.fillMaxWidth())
                    }
                }
            }
            5 -> {
                // Merging of descendant semantics is switched off, and the extra semantics
                // properties come from MultiActionFunction.
                val buttonModifier = Modifier
                    .semantics(mergeDescendants = false, properties = MultiActionFunction(4))
                    .testTag("elteto.notification.permission.enable")
                val redeemInput = tertiary as MutableState<*>
                val model = primary as PermissionRequester
                val launchPromoScan = quaternary as MutableState<*>
                // The action is keyed on the two states and the requester. The secondary slot is
                // read only when the action is first built for those keys.
                val onEnable = remember(redeemInput, model, launchPromoScan) {
                    ClickAction(model, redeemInput, launchPromoScan, secondary as MutableState<*>, 6)
                }
                Button(
                    onClick = onEnable,
                    modifier = buttonModifier,
                    content = NotificationContents.enableLabel
                )
            }
            else -> {
                // Any kind other than 0 to 5 lands here, including the 6 set by the server-row
                // constructor.
                val item = primary as ServerItemUiModel
                val model = quaternary as ServerListViewModel
                val onRefresh = secondary as () -> Unit
                // The action is keyed on item, model and callback. The state in tertiary is
                // captured when the action is built.
                val onSelect = remember(item, model, onRefresh) {
                    ServerSelectAction(item, model, onRefresh, tertiary as MutableState<*>)
                }
                val onSecondary = remember(model, item) { ServerSecondaryAction(model, 1, item) }
                // Appending the item id gives each result row its own test tag.
                val testTag = "elteto.servers.search_result." + item.id
                // Free takes precedence, so a free item in the dedicated_nodes category still
                // shows the free badge. Any other paid item shows the fixed, untranslated "VIP".
                val badge = if (item.isFree) {
                    localizedLabel(
                        "Free",
                        "\u0645\u062C\u0627\u0646\u064A",
                        "\u514D\u8D39",
                        "\u0631\u0627\u06CC\u06AF\u0627\u0646",
                        "\u00DCcretsiz"
                    )
                } else if (item.category == "dedicated_nodes") {
                    localizedLabel(
                        "Dedicated",
                        "\u0645\u062E\u0635\u0635",
                        "\u72EC\u4EAB",
                        "\u0627\u062E\u062A\u0635\u0627\u0635\u06CC",
                        "\u00D6zel"
                    )
                } else {
                    "VIP"
                }
                ServerRow(item, onSelect, onSecondary, testTag = testTag, badge = badge)
            }
        }
    }
}
