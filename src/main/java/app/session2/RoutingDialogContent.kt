/*
 * Draws the body of one of three account dialogs, picked by RoutingModeDialogKind: app language,
 * connection path or routing mode. Each branch reads the current choice from the AccountUiState in
 * selectedMode to mark the selected option. It also passes the AccountViewModel and dialogState on
 * to the click handlers, so picking an option can update the model and the dialog flag. Path and
 * mode options come from walking the enum entries and choosing icon and subtitle by ordinal, so
 * the order of the entries decides which text each one gets.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.model.RoutingMode
import app.replay.TaskLambda

/**
 * Chooses which branch of RoutingDialogContent is drawn; each constant maps to exactly one branch.
 */
internal enum class RoutingModeDialogKind {
    Language,
    Route,
    Mode,
}

/**
 * dialogState is never read here; it is only handed to LanguageOptions or to each option's
 * TaskLambda, which own any change to it.
 */
@Composable
internal fun RoutingDialogContent(
    dialogKind: RoutingModeDialogKind,
    state: AccountViewModel,
    selectedMode: State<AccountUiState>,
    dialogState: MutableState<Boolean>,
) {
    // The when covers all three constants without an else, so adding a constant will not compile
    // until it gets a branch.
    when (dialogKind) {
        RoutingModeDialogKind.Language -> {
            Column(
                modifier = Modifier.dialogBody().testTag("elteto.account.language.dialog"),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Explanatory text above the choices, shown muted so it reads as help rather than
                // as an option.
                Text(
                    text = localizedText(
                        english = "Choose the app language. Arabic and Persian automatically switch the layout to RTL.",
                        arabic = "اختر لغة التطبيق. العربية والفارسية تحولان الواجهة تلقائياً إلى RTL.",
                        chinese = "选择应用语言。阿拉伯语和波斯语会自动切换为 RTL 布局。",
                        persian = "زبان برنامه را انتخاب کن. عربی و فارسی چیدمان را خودکار RTL می‌کنند.",
                        turkish = "Uygulama dilini seçin. Arapça ve Farsça düzeni otomatik olarak RTL yapar.",
                    ),
                    color = ChromeColors.Muted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The language choices are drawn by LanguageOptions, which gets the same view
                // model, UI state and dialog flag as the other branches use.
                OptionGroup(null) {
                    LanguageOptions(state, selectedMode, dialogState)
                }
            }
        }
        RoutingModeDialogKind.Route -> {
            // Unlike the other two branches, this column has no dialogBody modifier and no test
            // tag.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Entries are walked in declaration order, and icon, title and subtitle are picked
                // by ordinal. An option counts as selected when connectionPath equals its label
                // ignoring case, so "stable" matches a label "Stable". A fourth entry would reach
                // the else branches and throw while composing.
                ConnectionPath.entries.forEach { path ->
                    PlanOption(
                        icon = when (path.ordinal) {
                            // Ordinal 0 is the automatic path, matching the "Auto (Recommended)"
                            // title below.
                            0 -> UpdateIcons.autoPath()
                            1 -> UpdateIcons.stablePath()
                            2 -> UpdateIcons.preferredPath()
                            else -> throw NoWhenBranchMatchedException()
                        },
                        title = when (path.ordinal) {
                            // Only ordinal 0 gets a fixed translated title instead of one taken
                            // from its label.
                            0 -> localizedText(
                                english = "Auto (Recommended)",
                                arabic = "تلقائي (موصى به)",
                                chinese = "自动（推荐）",
                                persian = "خودکار (پیشنهادی)",
                                turkish = "Otomatik (Önerilen)",
                            )
                            // Ordinals 1 and 2 take their title from the label, so renaming a
                            // label changes both the shown title and the string used for the
                            // selection match.
                            1 -> path.label.localizeAutoValue()
                            2 -> path.label.localizeAutoValue()
                            else -> throw NoWhenBranchMatchedException()
                        },
                        subtitle = when (path.ordinal) {
                            // Subtitle for the automatic choice.
                            0 -> localizedText(
                                english = "Let the app choose the best available Android path.",
                                arabic = "دع التطبيق يختار أفضل مسار Android متاح.",
                                chinese = "由应用自动选择当前可用的 Android 连接路径。",
                                persian = "بگذار برنامه بهترین مسیر Android موجود را انتخاب کند.",
                                turkish = "Uygulama mevcut en iyi Android yolunu seçsin.",
                            )
                            // Subtitle for the entry drawn with the stable-path icon.
                            1 -> localizedText(
                                english = "Stable encrypted path for the current production backend.",
                                arabic = "مسار مشفر مستقر للخادم الخلفي الإنتاجي الحالي.",
                                chinese = "当前生产后端的稳定加密连接路径。",
                                persian = "مسیر رمزگذاری‌شده پایدار برای بک‌اند فعلی.",
                                turkish = "Mevcut üretim arka ucu için kararlı şifreli yol.",
                            )
                            // Subtitle for the entry drawn with the preferred-path icon, which
                            // falls back when the server lacks it.
                            2 -> localizedText(
                                english = "Preferred when the selected server exposes this path; otherwise it falls back.",
                                arabic = "يفضّل عندما يوفّر الخادم المحدد هذا المسار؛ وإلا يعود للبديل.",
                                chinese = "所选节点支持时优先使用；不可用时自动回退。",
                                persian = "وقتی سرور انتخابی این مسیر را داشته باشد ترجیح داده می‌شود؛ در غیر این صورت جایگزین می‌شود.",
                                turkish = "Seçili sunucu bu yolu sunuyorsa tercih edilir; yoksa geri döner.",
                            )
                            else -> throw NoWhenBranchMatchedException()
                        },
                        selected = selectedMode.value.connectionPath.equals(path.label, ignoreCase = true),
                        onClick = TaskLambda(state, path, dialogState, 5),
                    )
                }
            }
        }
        // This column carries its own test tag, and each option gets a tag of its own below.
        RoutingModeDialogKind.Mode -> {
            Column(
                modifier = Modifier.dialogBody().testTag("elteto.account.routing_mode.dialog"),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Selection here is enum equality with routingMode, not a string compare. The
                // option tag ends with the entry name in lower case, so an entry named Smart would
                // get "elteto.account.routing_mode.option.smart".
                RoutingMode.entries.forEach { mode ->
                    PlanOption(
                        icon = when (mode.ordinal) {
                            // Ordinal 0 pairs the global icon with the everything-through-VPN
                            // subtitle.
                            0 -> UpdateIcons.globalRouting()
                            // Ordinal 1 pairs the smart icon with the split-routing subtitle.
                            1 -> UpdateIcons.smartRouting()
                            // Ordinal 2 pairs the direct icon with the nothing-through-VPN
                            // subtitle.
                            2 -> UpdateIcons.directRouting()
                            else -> throw NoWhenBranchMatchedException()
                        },
                        title = mode.localizedLabel(),
                        subtitle = when (mode.ordinal) {
                            // Full tunnel: all traffic uses the VPN.
                            0 -> localizedText(
                                english = "Everything goes through the VPN.",
                                arabic = "كل شيء يمر عبر VPN.",
                                chinese = "全部经 VPN。",
                                persian = "همه‌چیز از طریق VPN می‌گذرد.",
                                turkish = "Her şey VPN üzerinden geçer.",
                            )
                            // Split routing: mainland China sites go direct and everything else
                            // uses the VPN.
                            1 -> localizedText(
                                english = "Mainland China sites connect directly, everything else goes through the VPN (faster, saves data).",
                                arabic = "مواقع البر الرئيسي للصين مباشرة، وكل ما عداها عبر VPN (أسرع وأوفر للبيانات).",
                                chinese = "国内网站直连、国外经 VPN（更快更省流量）。",
                                persian = "سایت‌های داخل چین مستقیم، بقیه از طریق VPN (سریع‌تر و کم‌مصرف‌تر).",
                                turkish = "Çin içi siteler doğrudan, diğerleri VPN üzerinden bağlanır (daha hızlı, daha az veri).",
                            )
                            // No traffic uses the VPN.
                            2 -> localizedText(
                                english = "Nothing goes through the VPN.",
                                arabic = "لا شيء يمر عبر VPN.",
                                chinese = "不经 VPN。",
                                persian = "هیچ چیز از VPN نمی‌گذرد.",
                                turkish = "Hiçbir şey VPN üzerinden geçmez.",
                            )
                            else -> throw NoWhenBranchMatchedException()
                        },
                        selected = selectedMode.value.routingMode == mode,
                        onClick = TaskLambda(state, mode, dialogState, 6),
                        modifier = Modifier.testTag("elteto.account.routing_mode.option.${mode.name.lowercase()}"),
                    )
                }
            }
        }
    }
}
