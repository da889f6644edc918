/*
 * Renders one of nine Compose content blocks for connection, account, privacy, referral,
 * speed-test and server screens, picked by the integer kind held in the instance. The class
 * implements a three-argument function taking a scope, a Composer and change bits, so an instance
 * can be passed wherever that function type is expected. The untyped fields payload and extra
 * carry each block's inputs, and every branch casts them to the types that block needs. Whoever
 * builds an instance must therefore pair each kind with matching payload and extra objects, or the
 * cast throws ClassCastException during composition. Each branch either skips its group or builds
 * localized text and hands it to shared components such as toggle rows, labeled values, buttons
 * and cards.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.main.UiComponents
import app.main.getNetworkLabel
import app.main.render
import app.main.showLabeledValue
import app.main.showNetworkErrorNotice
import app.model.ConfigTemplate
import app.model.ReferralMilestone
import app.servers.ServerListUi
import app.servers.ServerListUiState
import app.settings.SettingsContent
import app.vpn.control.AppColors
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// Composable content blocks; [kind] selects which block is rendered.
class ConnectionScreenContent(
    @JvmField val payload: Any?,
    @JvmField val kind: Int,
    @JvmField val extra: Any?,
) : Function3<Any, Composer, Int, Unit> {

    /**
     * Only kind and bits steer the result here: scope is never read by any branch, and bits is
     * used only in the skip test each branch repeats before drawing anything.
     */
    override fun invoke(scope: Any, composer: Composer, bits: Int) {
        // Kinds 0 to 7 match the companion constants; any other value, including a negative one,
        // reaches the else branch and draws the selected-server card.
        when (kind) {
            // Payload is the template list and extra is the selection callback; both must be set
            // this way, because swapping them makes the casts below fail.
            KIND_TEMPLATE_PICKER -> {
                // The group is skipped only when the masked bits equal 16 and the composer reports
                // it may skip. For example, bits 0x10 gives 16 and can skip, bits 0x11 gives 17
                // and always draws, and bits 0 gives 0 and always draws. The same test is copied
                // into all nine branches, so changing the skip rule means editing each one.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    // Skipping leaves whatever this group drew in the previous composition as it
                    // was, without running the body again.
                    composer.skipToGroupEnd()
                } else {
                    // The cast is unchecked at run time, so a list of some other element type is
                    // only caught when an element is used as a ConfigTemplate.
                    @Suppress("UNCHECKED_CAST")
                    val templates = payload as List<ConfigTemplate>

                    // Extra must be a one-argument function taking a ConfigTemplate; the option
                    // click handlers below call it.
                    @Suppress("UNCHECKED_CAST")
                    val onSelected = extra as (ConfigTemplate) -> Unit

                    // A separator is drawn before every option except the first, so three
                    // templates come out as option, separator, option, separator, option. An empty
                    // list draws nothing at all.
                    templates.forEachIndexed { index, template ->
                        if (index > 0) {
                            // This call sits between neighbouring options and is never placed
                            // before the first or after the last.
                            TemplatePickerPreview()
                        }
                        // Each click lambda captures its own loop template, so tapping an option
                        // passes that exact template to the selection callback.
                        TemplateOption(
                            template = template,
                            onClick = { onSelected(template) },
                        )
                    }
                }
            }
            // Payload holds the email action and extra holds the context used to pick the label
            // language.
            KIND_EMAIL_ACTION -> {
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This when is used as a value and has no else, so it must cover every
                    // EmailState constant. Adding a constant to EmailState stops this file
                    // compiling until a label is given for it.
                    val action = payload as EmailState
                    // This is the only branch that passes a context to localizedString; every
                    // other branch calls localizedText without one.
                    val context = extra as AppContext
                    // The label is picked purely from the action; the string passed as english is
                    // one of five language variants given for each case.
                    val label =
                        when (action) {
                            EmailState.START_VERIFY ->
                                localizedString(
                                    context,
                                    english = "Confirm email",
                                    arabic = "\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u0628\u0631\u064a\u062f",
                                    chinese = "\u786e\u8ba4\u90ae\u7bb1",
                                    persian = "\u062a\u0623\u06cc\u06cc\u062f \u0627\u06cc\u0645\u06cc\u0644",
                                    turkish = "E-postay\u0131 onayla",
                                )
                            EmailState.CHANGE_EMAIL ->
                                localizedString(
                                    context,
                                    english = "Use another email",
                                    arabic = "\u0631\u0628\u0637 \u0628\u0631\u064a\u062f \u0622\u062e\u0631",
                                    chinese = "\u7ed1\u5b9a\u5176\u4ed6\u90ae\u7bb1",
                                    persian = "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0645\u06cc\u0644 \u062f\u06cc\u06af\u0631",
                                    turkish = "Ba\u015fka e-posta ba\u011fla",
                                )
                            EmailState.UNDO_SIGN_OUT ->
                                localizedString(
                                    context,
                                    english = "Need it on the original account?",
                                    arabic = "\u062a\u062d\u062a\u0627\u062c\u0647 \u0639\u0644\u0649 \u0627\u0644\u062d\u0633\u0627\u0628 \u0627\u0644\u0623\u0635\u0644\u064a\u061f",
                                    chinese = "\u9700\u8981\u5728\u539f\u8d26\u53f7\u4f7f\u7528\uff1f",
                                    persian = "\u062f\u0631 \u062d\u0633\u0627\u0628 \u0627\u0635\u0644\u06cc \u0644\u0627\u0632\u0645 \u062f\u0627\u0631\u06cc\u062f\u061f",
                                    turkish = "As\u0131l hesapta m\u0131 gerekiyor?",
                                )
                            EmailState.SWITCH_ACCOUNT ->
                                localizedString(
                                    context,
                                    english = "Add email",
                                    arabic = "\u0631\u0628\u0637 \u0627\u0644\u0628\u0631\u064a\u062f",
                                    chinese = "\u7ed1\u5b9a\u90ae\u7bb1",
                                    persian = "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0645\u06cc\u0644",
                                    turkish = "E-posta ba\u011fla",
                                )
                        }
                    // Plain Text with no color or style given, unlike the headings elsewhere in
                    // this class.
                    Text(
                        text = label,
                    )
                }
            }
            // Draws a heading, an explanatory paragraph and two toggles. Payload is the
            // usage-statistics state and extra is the crash-report state, so swapping them links
            // each toggle to the other switch.
            KIND_PRIVACY_DIAGNOSTICS -> {
                // Same skip test as the other branches; the toggles below read their states only
                // when the body runs.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The heading uses the accent color and the large title style, matching the
                    // speed-details heading.
                    Text(
                        text =
                            localizedText(
                                english = "Usage statistics and crash reports",
                                arabic = "\u0625\u062d\u0635\u0627\u0621\u0627\u062a \u0627\u0644\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0648\u062a\u0642\u0627\u0631\u064a\u0631 \u0627\u0644\u0623\u0639\u0637\u0627\u0644",
                                chinese = "\u4f7f\u7528\u7edf\u8ba1\u4e0e\u5d29\u6e83\u62a5\u544a",
                                persian = "\u0622\u0645\u0627\u0631 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0648 \u06af\u0632\u0627\u0631\u0634 \u062e\u0631\u0627\u0628\u06cc",
                                turkish = "Kullan\u0131m istatistikleri ve \u00e7\u00f6kme raporlar\u0131",
                            ),
                        color = AppColors.Accent,
                        style = MaterialTheme.typography.titleLarge,
                    )

                    // The explanatory paragraph is secondary-colored small body text placed above
                    // both toggles.
                    Text(
                        text =
                            localizedText(
                                english = "To improve connection quality, Nimbrel can send anonymous usage statistics (such as whether connections succeed) and crash reports through our own servers. We never collect browsing content, DNS queries, IP addresses or node connection logs. You can change this anytime in Account \u2192 Privacy & Security.",
                                arabic = "\u0644\u062a\u062d\u0633\u064a\u0646 \u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u062a\u0635\u0627\u0644\u060c \u064a\u0645\u0643\u0646 \u0644\u0640 Nimbrel \u0625\u0631\u0633\u0627\u0644 \u0625\u062d\u0635\u0627\u0621\u0627\u062a \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0645\u062c\u0647\u0648\u0644\u0629 (\u0645\u062b\u0644 \u0646\u062c\u0627\u062d \u0627\u0644\u0627\u062a\u0635\u0627\u0644) \u0648\u062a\u0642\u0627\u0631\u064a\u0631 \u0627\u0644\u0623\u0639\u0637\u0627\u0644 \u0639\u0628\u0631 \u062e\u0648\u0627\u062f\u0645\u0646\u0627. \u0644\u0627 \u0646\u062c\u0645\u0639 \u0623\u0628\u062f\u0627\u064b \u0645\u062d\u062a\u0648\u0649 \u0627\u0644\u062a\u0635\u0641\u062d \u0623\u0648 \u0627\u0633\u062a\u0639\u0644\u0627\u0645\u0627\u062a DNS \u0623\u0648 \u0639\u0646\u0627\u0648\u064a\u0646 IP \u0623\u0648 \u0633\u062c\u0644\u0627\u062a \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0639\u0642\u062f. \u064a\u0645\u0643\u0646\u0643 \u062a\u063a\u064a\u064a\u0631 \u0630\u0644\u0643 \u0641\u064a \u0623\u064a \u0648\u0642\u062a \u0645\u0646 \u0627\u0644\u062d\u0633\u0627\u0628 \u2190 \u0627\u0644\u062e\u0635\u0648\u0635\u064a\u0629 \u0648\u0627\u0644\u0623\u0645\u0627\u0646.",
                                chinese = "\u4e3a\u6539\u8fdb\u8fde\u63a5\u8d28\u91cf\uff0cNimbrel \u53ef\u7ecf\u6211\u4eec\u81ea\u5df1\u7684\u670d\u52a1\u5668\u53d1\u9001\u533f\u540d\u4f7f\u7528\u7edf\u8ba1\uff08\u4f8b\u5982\u8fde\u63a5\u662f\u5426\u6210\u529f\uff09\u548c\u5d29\u6e83\u62a5\u544a\u3002\u6211\u4eec\u4e0d\u4f1a\u6536\u96c6\u6d4f\u89c8\u5185\u5bb9\u3001DNS \u67e5\u8be2\u3001IP \u5730\u5740\u6216\u8282\u70b9\u8fde\u63a5\u8bb0\u5f55\u3002\u4f60\u53ef\u4ee5\u968f\u65f6\u5728\u300c\u8d26\u6237 \u2192 \u9690\u79c1\u4e0e\u5b89\u5168\u300d\u4e2d\u66f4\u6539\u3002",
                                persian = "\u0628\u0631\u0627\u06cc \u0628\u0647\u0628\u0648\u062f \u06a9\u06cc\u0641\u06cc\u062a \u0627\u062a\u0635\u0627\u0644\u060c Nimbrel \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u062f \u0622\u0645\u0627\u0631 \u0646\u0627\u0634\u0646\u0627\u0633 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 (\u0645\u062b\u0644\u0627\u064b \u0645\u0648\u0641\u0642 \u0628\u0648\u062f\u0646 \u0627\u062a\u0635\u0627\u0644) \u0648 \u06af\u0632\u0627\u0631\u0634 \u062e\u0631\u0627\u0628\u06cc \u0631\u0627 \u0627\u0632 \u0637\u0631\u06cc\u0642 \u0633\u0631\u0648\u0631\u0647\u0627\u06cc \u062e\u0648\u062f\u0645\u0627\u0646 \u0627\u0631\u0633\u0627\u0644 \u06a9\u0646\u062f. \u0645\u0627 \u0647\u0631\u06af\u0632 \u0645\u062d\u062a\u0648\u0627\u06cc \u0645\u0631\u0648\u0631\u060c \u062f\u0631\u062e\u0648\u0627\u0633\u062a\u200c\u0647\u0627\u06cc DNS\u060c \u0646\u0634\u0627\u0646\u06cc IP \u06cc\u0627 \u06af\u0632\u0627\u0631\u0634 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0631\u0627 \u062c\u0645\u0639\u200c\u0622\u0648\u0631\u06cc \u0646\u0645\u06cc\u200c\u06a9\u0646\u06cc\u0645. \u0647\u0631 \u0632\u0645\u0627\u0646 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u0627\u06cc\u0646 \u0631\u0627 \u062f\u0631 \u062d\u0633\u0627\u0628 \u2190 \u062d\u0631\u06cc\u0645 \u062e\u0635\u0648\u0635\u06cc \u0648 \u0627\u0645\u0646\u06cc\u062a \u062a\u063a\u06cc\u06cc\u0631 \u062f\u0647\u06cc.",
                                turkish = "Ba\u011flant\u0131 kalitesini iyile\u015ftirmek i\u00e7in Nimbrel, anonim kullan\u0131m istatistiklerini (\u00f6rne\u011fin ba\u011flant\u0131n\u0131n ba\u015far\u0131l\u0131 olup olmad\u0131\u011f\u0131) ve \u00e7\u00f6kme raporlar\u0131n\u0131 kendi sunucular\u0131m\u0131z \u00fczerinden g\u00f6nderebilir. Gezinme i\u00e7eri\u011fi, DNS sorgular\u0131, IP adresleri veya sunucu ba\u011flant\u0131 kay\u0131tlar\u0131n\u0131 asla toplamay\u0131z. Bunu istedi\u011finiz zaman Hesap \u2192 Gizlilik ve G\u00fcvenlik b\u00f6l\u00fcm\u00fcnden de\u011fi\u015ftirebilirsiniz.",
                            ),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )

                    // The label is built before the cast so the toggle gets a finished string.
                    val usageLabel =
                        localizedText(
                            english = "Share anonymous usage statistics",
                            arabic = "\u0645\u0634\u0627\u0631\u0643\u0629 \u0625\u062d\u0635\u0627\u0621\u0627\u062a \u0627\u0644\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0627\u0644\u0645\u062c\u0647\u0648\u0644\u0629",
                            chinese = "\u5206\u4eab\u533f\u540d\u4f7f\u7528\u7edf\u8ba1",
                            persian = "\u0627\u0634\u062a\u0631\u0627\u06a9\u200c\u06af\u0630\u0627\u0631\u06cc \u0622\u0645\u0627\u0631 \u0646\u0627\u0634\u0646\u0627\u0633 \u0627\u0633\u062a\u0641\u0627\u062f\u0647",
                            turkish = "Anonim kullan\u0131m istatistiklerini payla\u015f",
                        )
                    // Payload must be a MutableState of Boolean; writing to it below is what
                    // changes the stored setting.
                    @Suppress("UNCHECKED_CAST")
                    val usageState = payload as MutableState<Boolean>
                    // The click handler flips the current value, so true becomes false and false
                    // becomes true. Because the state is a Compose MutableState, the write
                    // triggers recomposition, and checked then shows the new value.
                    SettingsContent.ToggleRow(
                        label = usageLabel,
                        checked = usageState.value,
                        onToggle = { usageState.value = !usageState.value },
                        modifier = Modifier.testTag("elteto.privacy.usage_analytics"),
                    )

                    // Label for the second toggle, built the same way as the usage label.
                    val crashLabel =
                        localizedText(
                            english = "Send crash reports",
                            arabic = "\u0625\u0631\u0633\u0627\u0644 \u062a\u0642\u0627\u0631\u064a\u0631 \u0627\u0644\u0623\u0639\u0637\u0627\u0644",
                            chinese = "\u53d1\u9001\u5d29\u6e83\u62a5\u544a",
                            persian = "\u0627\u0631\u0633\u0627\u0644 \u06af\u0632\u0627\u0631\u0634 \u062e\u0631\u0627\u0628\u06cc",
                            turkish = "\u00c7\u00f6kme raporlar\u0131n\u0131 g\u00f6nder",
                        )
                    // Extra, not payload, holds the crash-report switch, so the two states stay
                    // separate.
                    @Suppress("UNCHECKED_CAST")
                    val crashState = extra as MutableState<Boolean>
                    // Works like the usage toggle but reads and writes only the crash state; each
                    // row has its own test tag.
                    SettingsContent.ToggleRow(
                        label = crashLabel,
                        checked = crashState.value,
                        onToggle = { crashState.value = !crashState.value },
                        modifier = Modifier.testTag("elteto.privacy.crash_reports"),
                    )
                }
            }
            // Payload is the notice to show and extra is the view model that supplies both
            // callbacks.
            KIND_NETWORK_NOTICE -> {
                // Same skip test as the other branches.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The cast fails at composition if extra is not a PullRefreshViewModel.
                    val vm = extra as PullRefreshViewModel
                    // The bound references vm::dismissNetworkNotice and vm::refresh tie both
                    // buttons to this particular view model instance.
                    showNetworkErrorNotice(
                        notice = payload as NetworkNotice,
                        onDismiss = vm::dismissNetworkNotice,
                        onRetry = vm::refresh,
                    )
                }
            }
            // Draws a heading followed by every milestone from the referral summary, with a
            // divider between neighbouring milestones.
            KIND_REFERRAL_MILESTONES -> {
                // Same skip test as the other branches.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The heading is always drawn, even when the summary has no milestones.
                    Text(
                        text =
                            localizedText(
                                english = "Milestones",
                                arabic = "\u0627\u0644\u0645\u0639\u0627\u0644\u0645",
                                chinese = "\u5956\u52b1\u91cc\u7a0b\u7891",
                                persian = "\u0646\u0642\u0627\u0637 \u067e\u0627\u062f\u0627\u0634",
                                turkish = "Kilometre Ta\u015flar\u0131",
                            ),
                        color = AppColors.Accent,
                        style = MaterialTheme.typography.titleSmall,
                    )

                    // Payload must be a ReferralSummary; it supplies both the milestone list and
                    // the totals shared by every row.
                    val summary = payload as ReferralSummary
                    // Each milestone is drawn with the same summary-wide figures. balanceReady is
                    // true only for a positive rewardBalance, so 3 gives true while 0 or any
                    // negative value gives false. Extra is cast to the milestone click callback
                    // again on every iteration.
                    summary.milestones.forEachIndexed { index, milestone ->
                        @Suppress("UNCHECKED_CAST")
                        render(
                            milestone = milestone,
                            currentQualified = summary.qualifiedCount,
                            totalRewardDays = summary.totalRewardDays,
                            balanceReady = summary.rewardBalance > 0,
                            model = extra as (ReferralMilestone) -> Unit,
                        )
                        // Skips the divider after the last milestone, so one milestone gets no
                        // divider and four milestones get three.
                        if (index != summary.milestones.lastIndex) {
                            // The divider uses the app's divider color with default thickness.
                            HorizontalDivider(
                                color = AppColors.Divider,
                            )
                        }
                    }
                }
            }
            // Draws a heading, an error message and a full-width retry button. Payload is the
            // message text and extra is the retry action.
            KIND_REFERRAL_RETRY -> {
                // Same skip test as the other branches.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This heading uses the medium title style, a step between the large and small
                    // titles used elsewhere.
                    Text(
                        text =
                            localizedText(
                                english = "Referral Rewards",
                                arabic = "\u0645\u0643\u0627\u0641\u0622\u062a \u0627\u0644\u062f\u0639\u0648\u0627\u062a",
                                chinese = "\u9080\u8bf7\u5956\u52b1",
                                persian = "\u067e\u0627\u062f\u0627\u0634 \u062f\u0639\u0648\u062a",
                                turkish = "Davet \u00d6d\u00fclleri",
                            ),
                        color = AppColors.Accent,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Payload is cast to a non-null String, so a null payload throws instead of
                    // showing empty text.
                    Text(
                        text = payload as String,
                        color = AppColors.Muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The button stretches across the full width, and its click runs the
                    // no-argument function passed in extra.
                    @Suppress("UNCHECKED_CAST")
                    UiComponents.AccentButton(
                        label =
                            localizedText(
                                english = "Retry",
                                arabic = "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629",
                                chinese = "\u91cd\u8bd5",
                                persian = "\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f",
                                turkish = "Yeniden Dene",
                            ),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = extra as () -> Unit,
                    )
                }
            }
            // Lists labeled rows for a speed-test result. Payload is the SpeedTestResult and extra
            // is the SpeedTestUiState, which fills in the network type, IP details and connection
            // state.
            KIND_SPEED_DETAILS -> {
                // Same skip test as the other branches.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The heading sits above every row and is always drawn.
                    Text(
                        text =
                            localizedText(
                                english = "Connection Details",
                                arabic = "\u062a\u0641\u0627\u0635\u064a\u0644 \u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                                chinese = "\u8fde\u63a5\u8be6\u60c5",
                                persian = "\u062c\u0632\u0626\u06cc\u0627\u062a \u0627\u062a\u0635\u0627\u0644",
                                turkish = "Ba\u011flant\u0131 Ayr\u0131nt\u0131lar\u0131",
                            ),
                        color = AppColors.Accent,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // The result is cast once and reused by every row in this block.
                    val result = payload as SpeedTestResult
                    // The route row is always shown, using the result's route text exactly as
                    // stored.
                    showLabeledValue(
                        label =
                            localizedText(
                                english = "Route",
                                arabic = "\u0627\u0644\u0645\u0633\u0627\u0631",
                                chinese = "\u8def\u5f84",
                                persian = "\u0645\u0633\u06cc\u0631",
                                turkish = "Rota",
                            ),
                        value = result.route,
                    )
                    // When routeCountry is null the row still appears, showing two dashes in place
                    // of a country.
                    showLabeledValue(
                        label =
                            localizedText(
                                english = "Route Country",
                                arabic = "\u0628\u0644\u062f \u0627\u0644\u0645\u0633\u0627\u0631",
                                chinese = "\u8def\u5f84\u56fd\u5bb6",
                                persian = "\u06a9\u0634\u0648\u0631 \u0645\u0633\u06cc\u0631",
                                turkish = "Rota \u00dclkesi",
                            ),
                        value = result.routeCountry ?: "--",
                    )
                    // Extra must be the screen's SpeedTestUiState; it provides values the result
                    // itself may lack.
                    val state = extra as SpeedTestUiState
                    // The ISP row appears only when both ipInfo and its isp are non-null;
                    // otherwise it is left out and the following rows move up.
                    state.ipInfo?.isp?.let {
                        // The label is localized, but the ISP value is shown as received.
                        showLabeledValue(
                            label =
                                localizedText(
                                    english = "ISP",
                                    arabic = "\u0645\u0632\u0648\u062f \u0627\u0644\u062e\u062f\u0645\u0629",
                                    chinese = "\u8fd0\u8425\u5546",
                                    persian = "\u0627\u0631\u0627\u0626\u0647\u200c\u062f\u0647\u0646\u062f\u0647",
                                    turkish = "ISS",
                                ),
                            value = it,
                        )
                    }
                    // The network key prefers the result's own networkType and falls back to the
                    // UI state's value only when the result's is null. getNetworkLabel then turns
                    // that key into display text.
                    showLabeledValue(
                        label =
                            localizedText(
                                english = "Network",
                                arabic = "\u0627\u0644\u0634\u0628\u0643\u0629",
                                chinese = "\u7f51\u7edc",
                                persian = "\u0634\u0628\u06a9\u0647",
                                turkish = "A\u011f",
                            ),
                        value =
                            getNetworkLabel(
                                key = result.networkType ?: state.networkType,
                            ),
                    )
                    // The state row always appears, showing the UI state's connection state passed
                    // through connectionStateLabel.
                    showLabeledValue(
                        label =
                            localizedText(
                                english = "State",
                                arabic = "\u0627\u0644\u062d\u0627\u0644\u0629",
                                chinese = "\u72b6\u6001",
                                persian = "\u0648\u0636\u0639\u06cc\u062a",
                                turkish = "Durum",
                            ),
                        value = connectionStateLabel(state.connectionState),
                    )
                    // The protocol row appears only for a non-null protocol; protocolLabel turns
                    // it into display text. The Arabic label goes through a one-character replace
                    // before use.
                    result.protocol?.let { protocol ->
                        showLabeledValue(
                            label =
                                localizedText(
                                    english = "Protocol",
                                    arabic = "\u0627\u0644\u0628\u0631\u0648\u062a\u0648\u06a9\u0648\u0644".replace('\u06a9', '\u0643'),
                                    chinese = "\u534f\u8bae",
                                    persian = "\u067e\u0631\u0648\u062a\u06a9\u0644",
                                    turkish = "Protokol",
                                ),
                            value = protocolLabel(protocol),
                        )
                    }
                    // The loss value is printed as stored with a percent sign added, so 3 shows as
                    // "3%"; no rounding happens here.
                    showLabeledValue(
                        label =
                            localizedText(
                                english = "Packet Loss",
                                arabic = "\u0641\u0642\u062f\u0627\u0646 \u0627\u0644\u062d\u0632\u0645",
                                chinese = "\u4e22\u5305",
                                persian = "\u0627\u0632 \u062f\u0633\u062a \u0631\u0641\u062a\u0646 \u0628\u0633\u062a\u0647",
                                turkish = "Paket Kayb\u0131",
                            ),
                        value = "${result.packetLoss}%",
                    )
                    // The last row formats testedAt through lastTestLabel, the same helper the
                    // compact summary uses.
                    showLabeledValue(
                        label =
                            localizedText(
                                english = "Last Test",
                                arabic = "\u0622\u062e\u0631 \u0627\u062e\u062a\u0628\u0627\u0631",
                                chinese = "\u4e0a\u6b21\u6d4b\u8bd5",
                                persian = "\u0622\u062e\u0631\u06cc\u0646 \u062a\u0633\u062a",
                                turkish = "Son Test",
                            ),
                        value = lastTestLabel(result.testedAt),
                    )
                }
            }
            // Draws a compact summary row: route and timing figures on the left, download speed,
            // mode, network and test time on the right. Payload is the SpeedTestResult and extra
            // is the Locale used for number formatting.
            KIND_SPEED_SELECTED -> {
                // Same skip test as the other branches.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // SpaceBetween pushes the two columns to opposite edges, and both are centered
                    // vertically.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The weight makes the left column take all the width the right column
                        // leaves, so long route text wraps instead of pushing the speed figures
                        // off screen.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // Each column casts payload on its own; both casts expect the same
                            // SpeedTestResult.
                            val result = payload as SpeedTestResult
                            // The route is the accent-colored headline of the left column.
                            Text(
                                text = result.route,
                                color = AppColors.Accent,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // Each of the five patterns takes the same three values in the same
                            // order: ping, jitter, then loss. %% prints a literal percent sign, so
                            // 42, 5 and 0 give "42 ms ping · 5 ms jitter · 0% loss" in the English
                            // pattern.
                            Text(
                                text =
                                    localizedFormat(
                                        "%d ms ping \u00b7 %d ms jitter \u00b7 %d%% loss",
                                        "%d \u0645\u0644\u0644\u064a \u062b\u0627\u0646\u064a\u0629 \u0628\u064a\u0646\u063a \u00b7 %d \u0645\u0644\u0644\u064a \u062b\u0627\u0646\u064a\u0629 \u062a\u0630\u0628\u0630\u0628 \u00b7 %d%% \u0641\u0642\u062f\u0627\u0646",
                                        "%d ms \u5ef6\u8fdf \u00b7 %d ms \u6296\u52a8 \u00b7 %d%% \u4e22\u5305",
                                        "%d ms \u067e\u06cc\u0646\u06af \u00b7 %d ms \u062c\u06cc\u062a\u0631 \u00b7 %d%% \u0627\u0641\u062a",
                                        "%d ms ping \u00b7 %d ms jitter \u00b7 %d%% kay\u0131p",
                                        result.pingMs,
                                        result.jitterMs,
                                        result.packetLoss,
                                    ),
                                color = AppColors.Muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The right column aligns its lines to the end edge, so they line up
                        // against the row's far side.
                        Column(
                            horizontalAlignment = Alignment.End,
                        ) {
                            // Same cast as in the left column, repeated because each column's
                            // content lambda has its own scope.
                            val result = payload as SpeedTestResult
                            // Formats the speed to one decimal place using the separator symbols
                            // of the Locale in extra. Under the default half-even rounding, 12.345
                            // becomes "12.3 Mbps" in Locale.US and "12,3 Mbps" in a locale that
                            // uses a decimal comma; 0 becomes "0.0 Mbps".
                            Text(
                                text =
                                    DecimalFormat("0.0", DecimalFormatSymbols.getInstance(extra as Locale))
                                        .format(result.downloadMbps) + " Mbps",
                                color = AppColors.Accent,
                                style = MaterialTheme.typography.labelLarge.copy(fontFamily = FontFamily.Monospace),
                            )
                            // The mode follows the result's viaVpn flag alone: VPN when true,
                            // Direct otherwise.
                            val mode =
                                if (result.viaVpn) {
                                    // All five variants are the same text, so the VPN label reads
                                    // the same in every language.
                                    localizedText(
                                        english = "VPN",
                                        arabic = "VPN",
                                        chinese = "VPN",
                                        persian = "VPN",
                                        turkish = "VPN",
                                    )
                                } else {
                                    // The Direct label, unlike the VPN one, differs by language.
                                    localizedText(
                                        english = "Direct",
                                        arabic = "\u0645\u0628\u0627\u0634\u0631",
                                        chinese = "\u76f4\u8fde",
                                        persian = "\u0645\u0633\u062a\u0642\u06cc\u0645",
                                        turkish = "Do\u011frudan",
                                    )
                                }
                            // Here the raw networkType string is shown as is, without the
                            // getNetworkLabel mapping the details block uses; a null value falls
                            // back to a localized Unknown.
                            val network =
                                result.networkType
                                    ?: localizedText(
                                        english = "Unknown",
                                        arabic = "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641",
                                        chinese = "\u672a\u77e5",
                                        persian = "\u0646\u0627\u0645\u0634\u062e\u0635",
                                        turkish = "Bilinmiyor",
                                    )
                            // Mode and network are joined with a middle dot into one muted line
                            // under the speed.
                            Text(
                                text = "$mode \u00b7 $network",
                                color = AppColors.Muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // The last line shows the test time through lastTestLabel, in
                            // secondary text color.
                            Text(
                                text = lastTestLabel(result.testedAt),
                                color = AppColors.TextSecondary,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
            else -> {
                // Same skip test as the named kinds, for every kind value without its own branch.
                if ((bits and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Extra must be a State of ServerListUiState; its current value is read while
                    // this group composes. When no server is selected, selectedServer is null and
                    // the card gets a null flag id.
                    @Suppress("UNCHECKED_CAST")
                    val selectedServer = (extra as State<ServerListUiState>).value.selectedServer
                    // Payload here is the card's click action, the reverse of the retry branch,
                    // where the action is in extra.
                    @Suppress("UNCHECKED_CAST")
                    ServerListUi.SelectedServerCard(
                        flagResId = selectedServer?.flagResId,
                        onClick = payload as () -> Unit,
                    )
                }
            }
        }
    }

    /**
     * Only these eight values have named branches; any other kind, such as 8, falls through to the
     * selected-server card.
     */
    companion object {
        /**
         * Pairs with a payload list of ConfigTemplate and an extra selection callback.
         */
        const val KIND_TEMPLATE_PICKER = 0
        /**
         * Pairs with a payload EmailState and an extra AppContext.
         */
        const val KIND_EMAIL_ACTION = 1
        /**
         * Pairs with two MutableState of Boolean: usage statistics in payload, crash reports in
         * extra.
         */
        const val KIND_PRIVACY_DIAGNOSTICS = 2
        /**
         * Pairs with a payload NetworkNotice and an extra PullRefreshViewModel.
         */
        const val KIND_NETWORK_NOTICE = 3
        /**
         * Pairs with a payload ReferralSummary and an extra milestone callback.
         */
        const val KIND_REFERRAL_MILESTONES = 4
        /**
         * Pairs with a payload message String and an extra retry function.
         */
        const val KIND_REFERRAL_RETRY = 5
        /**
         * Pairs with a payload SpeedTestResult and an extra SpeedTestUiState.
         */
        const val KIND_SPEED_DETAILS = 6
        /**
         * Pairs with a payload SpeedTestResult and an extra Locale for number formatting.
         */
        const val KIND_SPEED_SELECTED = 7
    }
}
