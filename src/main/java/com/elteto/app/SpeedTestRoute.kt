/*
 * Renders the speed test screen from one SpeedTestUiState collected from SpeedTestViewModel. Only
 * two inputs leave the screen: runTest from the main button, and a local saveable flag that
 * expands the secondary metrics. isResultReady splits the layout. Before a result is ready, the
 * gauge card sits above the button and the live metric tiles sit below it. Afterwards, the metric
 * cards move above the button and are followed by the quality score, connection details, privacy
 * check and history. Metrics take live values first and fall back to the last stored result under
 * rules kept in TestResults. Most labels pass five translations, in the same order, to
 * localizedString or localizedTemplate.
 */
package com.elteto.app

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.GraphicEq
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.NetworkCheck
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoSpacing
import com.elteto.core.model.ConnectionQualityLabel
import com.elteto.core.model.ConnectionQualityPresentation
import com.elteto.core.model.PrivacyCheckResult
import com.elteto.core.model.PrivacyLevel
import com.elteto.core.model.SpeedTestIpInfo
import com.elteto.core.model.SpeedTestResult
import com.elteto.core.model.VpnConnectionState
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The speed test screen. It creates the view model from the dependencies and arranges the header,
 * status, results, button, errors, score, details and history in one column.
 */
@Composable
internal fun SpeedTestRoute(
    dependencies: SpeedTestDependencies,
    modifier: Modifier = Modifier,
) {
    // A new factory is created only when dependencies changes.
    val factory = remember(dependencies) { SpeedTestViewModelFactory(dependencies) }
    // viewModel() returns the instance already held by the nearest ViewModelStoreOwner and uses
    // the factory only when none exists. A factory rebuilt for new dependencies therefore does not
    // replace a view model that is already alive.
    val viewModel: SpeedTestViewModel = viewModel(factory = factory)
    // collectAsState without an initial value works only on a StateFlow, so the first composition
    // already shows the view model's current state. Each new emission recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // The expanded flag is reset whenever a different result arrives.
    val expandedState = rememberSaveable(uiState.latest?.id) { mutableStateOf(false) }
    // Computed once per composition and used for the card order, the button label and the second
    // TestResults call. For example, a running test that has an earlier result is not ready, so
    // the gauge and live tiles show instead of the stored cards.
    val ready = isResultReady(uiState)
    // The background is applied before verticalScroll, so it fills the viewport. Both paddings
    // come after it and scroll with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("elteto.screen.speed")
            .background(EltetoColors.BgPrimary)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = EltetoSpacing.screenHorizontal)
            .padding(top = EltetoSpacing.xl, bottom = EltetoSpacing.xxl),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title column all the width the network pill does not take, so a
            // long description wraps instead of pushing the pill off screen.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    localizedString("Speed Test", "اختبار السرعة", "测速", "تست سرعت", "Hız Testi"),
                    color = EltetoColors.TextPrimary,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    localizedString(
                        "Measure route quality before connecting or while the tunnel is active.",
                        "ق\u0650س جودة المسار قبل الاتصال أو أثناء نشاط النفق.",
                        "在连接前或隧道激活时测量线路质量。",
                        "کیفیت مسیر را قبل از اتصال یا هنگام فعال بودن تونل اندازه\u200cگیری کن.",
                        "Bağlanmadan önce veya tünel canlıyken rota kalitesini ölçün.",
                    ),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // A 999.dp corner radius is larger than half the pill's height, so its ends come out
            // fully round.
            Surface(
                shape = RoundedCornerShape(999.dp),
                color = EltetoColors.BgCard,
                border = BorderStroke(1.dp, EltetoColors.BorderDefault),
            ) {
                // The raw network type goes through localizedNetworkTypeLabel, so any value it
                // does not recognise shows as Unknown.
                Text(
                    uiState.networkTypeLabel.localizedNetworkTypeLabel(),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    color = EltetoColors.TextSecondary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        // The header card is always drawn first, whatever the phase or availability.
        SpeedCard { StatusHeader(uiState, connected = uiState.currentState is VpnConnectionState.Connected) }
        // The unavailable card explains why the button below may be disabled.
        if (!uiState.isAvailable) {
            // StatusConnecting is used here as the warning tint for the title only; the body text
            // keeps the secondary color.
            MessageCard(
                localizedString("Unavailable", "غير متاح", "不可用", "در دسترس نیست", "Kullanılamıyor"),
                localizedString(
                    "Speed measurements are disabled by the current backend config.",
                    "تم تعطيل قياسات السرعة بواسطة إعدادات الخادم الحالية.",
                    "当前后端配置已禁用测速能力。",
                    "اندازه\u200cگیری سرعت توسط پیکربندی فعلی سرور غیرفعال شده است.",
                    "Hız ölçümü mevcut sunucu yapılandırması tarafından devre dışı bırakıldı.",
                ),
                EltetoColors.StatusConnecting,
            )
        }
        // Before a result is ready the status card appears here; after, the results appear here,
        // above the button.
        if (!ready) {
            // The gauge appears only in this branch; once a result is ready, the stored metric
            // cards take its place.
            SpeedCard { StatusSection(uiState) }
        } else {
            // The lambda flips the saveable flag. TestResults reads expanded only in its ready
            // branch, so this is the one call where the flag has an effect.
            TestResults(uiState, expandedState.value) { expandedState.value = !expandedState.value }
        }
        // The label priority is running → stop, then ready → test again, otherwise start. Running
        // keeps the button enabled even when isAvailable is false, so a test in progress can still
        // be stopped.
        Button(
            onClick = viewModel::runTest,
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.isAvailable || uiState.isRunning,
            shape = RoundedCornerShape(16.dp),
        ) {
            // All three labels share runTest as their action. Whether a tap starts or stops a test
            // is left to the view model.
            Text(
                when {
                    uiState.isRunning -> localizedString("Stop Test", "أوقف الاختبار", "停止测速", "توقف تست", "Testi Durdur")
                    ready -> localizedString("Test Again", "أعد الاختبار", "再次测速", "تست دوباره", "Tekrar Test Et")
                    else -> localizedString("Start Speed Test", "ابدأ اختبار السرعة", "开始测速", "شروع تست سرعت", "Hız Testini Başlat")
                },
            )
        }
        // The failure card is drawn whenever errorMessage is non-null, independent of the phase.
        uiState.errorMessage?.let { errorMessage ->
            MessageCard(
                localizedString("Test Failed", "فشل الاختبار", "测试失败", "تست ناموفق بود", "Test Başarısız"),
                errorMessage,
                EltetoColors.StatusDisconnected,
            )
        }
        // Until a result is ready, the live metrics sit below the button and any error card.
        if (!ready) {
            // Here isResultReady is false inside TestResults as well, so it draws the compact tile
            // rows and ignores expanded.
            TestResults(uiState, expandedState.value) { expandedState.value = !expandedState.value }
        }
        // The score card, details and route card appear only when a result exists. The route card
        // additionally needs a privacy check.
        uiState.latest?.let { result ->
            // A positive live score wins over the stored one.
            val score = uiState.qualityScore.takeIf { it > 0 } ?: result.qualityScore
            // Example: a live score of 0 with a stored score of 64 gives 64, while a live 71 gives
            // 71. The VPN flag comes from the stored result, not from the current connection.
            SpeedCard { QualityContent(ConnectionQualityPresentation(score, result.vpnConnected)) }
            // ResultDetails receives both the stored result and the live state, so it mixes values
            // from the time of the test with the current connection state.
            SpeedCard { ResultDetails(uiState, result) }
            uiState.privacyCheck?.let { privacyCheck -> SpeedCard { RouteDetails(uiState, privacyCheck) } }
        }
        // Recent history is skipped entirely when empty, so no bare title is drawn.
        if (uiState.history.isNotEmpty()) {
            RecentHistory(uiState.history)
        }
    }
}

/**
 * True only when no test is running, the phase is not FAILED and a last result exists.
 */
internal fun isResultReady(state: SpeedTestUiState): Boolean =
    !state.isRunning && state.phase != SpeedTestPhase.FAILED && state.latest != null

/**
 * The caller's modifier comes before fillMaxWidth, so a clickable passed in covers the whole card.
 * Content runs in a ColumnScope, so children may use column-only modifiers.
 */
@Composable
private fun SpeedCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = EltetoColors.BgCard,
        border = BorderStroke(1.dp, EltetoColors.BorderDefault),
    ) {
        // The content lambda is handed straight to the Column, so each child is stacked 10.dp
        // apart inside 16.dp of padding.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

/**
 * The given color tints only the title; the message keeps the secondary text color.
 */
@Composable
private fun MessageCard(title: String, message: String, color: Color) {
    SpeedCard {
        Text(title, color = color, style = MaterialTheme.typography.titleMedium)
        Text(message, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Protection, network type and the active protocol as chips, then the IP loading line or the IP
 * details.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun StatusHeader(state: SpeedTestUiState, connected: Boolean) {
    // FlowRow wraps the chips onto further lines when they do not fit the card width.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { NetworkInfoRowChips(connected, state) }
    // The loading text takes precedence over the city; a null or blank city shows nothing.
    if (state.ipLoading) {
        Text(
            localizedString(
                "Loading IP and network details...",
                "جارٍ تحميل عنوان IP وتفاصيل الشبكة...",
                "正在加载 IP 和网络详情...",
                "در حال بارگذاری IP و جزئیات شبکه...",
                "IP ve ağ ayrıntıları yükleniyor...",
            ),
            color = EltetoColors.TextMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    } else if (!state.ipInfo?.city.isNullOrBlank()) {
        // orEmpty only satisfies the nullable type, since the branch condition already guarantees
        // a non-blank city.
        Text(state.ipInfo?.city.orEmpty(), color = EltetoColors.TextPrimary, style = MaterialTheme.typography.bodyMedium)
    }
    // This line is not gated by ipLoading, so details from the current ipInfo stay visible under
    // the loading text. When a city is present, it appears both in the line above and at the start
    // of this string.
    ipDetails(state.ipInfo)?.let {
        Text(it, color = EltetoColors.AccentPrimary, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The gauge with the phase label and a description of the phase, or of the last run while idle.
 */
@Composable
private fun StatusSection(state: SpeedTestUiState) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The arc color follows the phase even when no test is running. For example, it is muted
        // for IDLE and uses the disconnected color after FAILED.
        SpeedGauge(state.progressFraction, phaseColor(state.phase), state.currentSpeedMbps)
    }
    // The label always names the phase, and only its color depends on isRunning. A finished run
    // therefore reads "Test complete" in muted text.
    Text(
        when (state.phase) {
            SpeedTestPhase.IDLE -> localizedString("Ready", "جاهز", "就绪", "آماده", "Hazır")
            SpeedTestPhase.PREPARING -> localizedString("Preparing route", "جارٍ إعداد المسار", "准备线路中", "در حال آماده‌سازی مسیر", "Rota hazırlanıyor")
            SpeedTestPhase.PING -> localizedString("Measuring latency", "جارٍ قياس زمن الوصول", "测量延迟中", "در حال اندازه‌گیری تاخیر", "Gecikme ölçülüyor")
            SpeedTestPhase.DOWNLOAD -> localizedString("Testing download", "جارٍ اختبار التنزيل", "测试下载中", "در حال تست دانلود", "İndirme test ediliyor")
            SpeedTestPhase.UPLOAD -> localizedString("Testing upload", "جارٍ اختبار الرفع", "测试上传中", "در حال تست آپلود", "Yükleme test ediliyor")
            SpeedTestPhase.COMPLETE -> localizedString("Test complete", "اكتمل الاختبار", "测试完成", "تست کامل شد", "Test tamamlandı")
            SpeedTestPhase.FAILED -> localizedString("Test failed", "فشل الاختبار", "测试失败", "تست ناموفق بود", "Test başarısız")
        },
        // The phase color is used only while a test is running.
        color = if (state.isRunning) phaseColor(state.phase) else EltetoColors.TextMuted,
        style = MaterialTheme.typography.labelLarge,
    )
    // Reused in two cases: idle with no stored result, and a running test that still reports IDLE.
    val prompt = localizedString(
        "Run a test to benchmark the selected route.",
        "شغّل اختباراً لمعايرة المسار المحدد.",
        "运行测试以评估所选线路。",
        "برای سنجش مسیر انتخاب‌شده یک تست اجرا کن.",
        "Seçilen rotayı ölçmek için bir test çalıştırın.",
    )
    // Copied into a local so that the null check in the first when branch lets latest be used as
    // non-null inside it.
    val latest = state.latest
    // Branch order matters here. Any stopped state with a stored result shows the completion time,
    // even when the phase is FAILED, so a failed retry still reports when the earlier run
    // finished. Only a running test gets a per-phase description.
    Text(
        when {
            !state.isRunning && latest != null -> localizedTemplate(
                "Last completed at %s.", "آخر اكتمال عند %s.", "上次完成于 %s。", "آخرین تکمیل در %s.", "Son tamamlanma: %s.",
                localizedClockTime(latest.testedAtEpochMillis),
            )
            // Reached when nothing is running and no stored result exists, whatever the phase.
            !state.isRunning -> prompt
            else -> when (state.phase) {
                SpeedTestPhase.IDLE -> prompt
                SpeedTestPhase.PREPARING -> localizedString(
                    "Preparing the route and refreshing network context.",
                    "جارٍ إعداد المسار وتحديث سياق الشبكة.",
                    "正在准备测速线路并刷新网络上下文。",
                    "در حال آماده‌سازی مسیر و تازه‌سازی وضعیت شبکه.",
                    "Rota hazırlanıyor ve ağ bağlamı yenileniyor.",
                )
                SpeedTestPhase.PING -> localizedString(
                    "Measuring latency and packet loss before bandwidth sampling.",
                    "جارٍ قياس زمن الوصول وفقدان الحزم قبل اختبار السرعة.",
                    "正在先测量延迟和丢包，再进入带宽测试。",
                    "ابتدا تاخیر و افت بسته اندازه‌گیری می‌شود، سپس تست سرعت ادامه می‌یابد.",
                    "Bant genişliği örneklemesinden önce gecikme ve paket kaybı ölçülüyor.",
                )
                SpeedTestPhase.DOWNLOAD -> localizedString(
                    "Testing download throughput. This phase should normally advance within about 6 seconds.",
                    "جارٍ اختبار سرعة التنزيل. يفترض أن ينتقل هذا الجزء عادةً خلال نحو 6 ثوانٍ.",
                    "正在测试下载速度。这个阶段正常应在约 6 秒内进入下一步。",
                    "در حال تست سرعت دانلود. این مرحله معمولاً باید حدود 6 ثانیه طول بکشد.",
                    "İndirme hızı test ediliyor. Bu aşama normalde yaklaşık 6 saniye içinde ilerler.",
                )
                SpeedTestPhase.UPLOAD -> localizedString(
                    "Testing upload throughput. This phase should normally finish within about 4 to 5 seconds.",
                    "جارٍ اختبار سرعة الرفع. يفترض أن يكتمل هذا الجزء عادةً خلال 4 إلى 5 ثوانٍ.",
                    "正在测试上传速度。这个阶段正常会在约 4 到 5 秒内完成。",
                    "در حال تست سرعت آپلود. این مرحله معمولاً طی حدود 4 تا 5 ثانیه کامل می‌شود.",
                    "Yükleme hızı test ediliyor. Bu aşama normalde yaklaşık 4 ila 5 saniyede tamamlanır.",
                )
                // The COMPLETE and FAILED texts here show only while isRunning is still true for
                // those phases; a stopped run takes the first two branches instead.
                SpeedTestPhase.COMPLETE -> localizedString("Test complete.", "اكتمل الاختبار.", "测速完成。", "تست کامل شد.", "Test tamamlandı.")
                SpeedTestPhase.FAILED -> localizedString(
                    "The speed test did not complete.", "لم يكتمل اختبار السرعة.", "测速未完成。", "تست سرعت کامل نشد.", "Hız testi tamamlanamadı.",
                )
            }
        },
        color = EltetoColors.TextSecondary,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

/**
 * A circular gauge with an animated arc and the current speed drawn in its center.
 */
@Composable
private fun SpeedGauge(progress: Float, color: Color, speedMbps: Double) {
    // Progress is clamped to 0–1 before animating, so the arc is never overdrawn.
    val animatedProgress by animateFloatAsState(progress.coerceIn(0f, 1f), tween(220), label = "speed-gauge")
    // A fixed 184.dp square. The Canvas fills it, and the speed text is centered over the arc.
    Box(modifier = Modifier.size(184.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The arc rectangle is inset by half the 12.dp stroke on every side, so the stroke
            // stays inside the canvas. Compose measures angles clockwise from three o'clock, so
            // starting at 135° and sweeping 270° leaves a 90° gap at the bottom. Progress 0.5
            // sweeps 135° and ends at twelve o'clock. The grey track is drawn first and the
            // colored arc over it.
            val stroke = 12.dp.toPx()
            val arcSize = Size(size.width - stroke, size.height - stroke)
            val topLeft = Offset(stroke / 2, stroke / 2)
            drawArc(EltetoColors.BorderDefault, 135f, 270f, false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
            drawArc(color, 135f, 270f * animatedProgress, false, topLeft, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Zero, negative and NaN speeds show a dash instead of a formatted number.
            Text(
                if (speedMbps > 0.0) localizedOneDecimal(speedMbps) else "—",
                color = EltetoColors.TextPrimary,
                style = MaterialTheme.typography.headlineLarge.copy(fontWeight = FontWeight.Bold),
            )
            // The unit is not passed through localizedString.
            Text("Mbps", color = EltetoColors.TextMuted, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/**
 * Maps each phase to one color. The color is used for the gauge arc, and for the phase label only
 * while a test runs. As a when expression over the enum it must stay exhaustive, so a new phase
 * will not compile until it is given a color.
 */
private fun phaseColor(phase: SpeedTestPhase): Color = when (phase) {
    SpeedTestPhase.IDLE -> EltetoColors.TextMuted
    SpeedTestPhase.PREPARING -> EltetoColors.AccentSecondary
    SpeedTestPhase.PING -> EltetoColors.StatusConnecting
    SpeedTestPhase.DOWNLOAD -> EltetoColors.StatusInfo
    SpeedTestPhase.UPLOAD -> EltetoColors.AccentPrimary
    SpeedTestPhase.COMPLETE -> EltetoColors.StatusConnected
    SpeedTestPhase.FAILED -> EltetoColors.StatusDisconnected
}

/**
 * Builds download/upload/ping, then jitter/loss/network, from live state with stored-result
 * fallbacks. When a result is ready the second group is a tappable card that expands.
 */
@Composable
private fun TestResults(state: SpeedTestUiState, expanded: Boolean, onToggle: () -> Unit) {
    val last = state.latest
    val phase = state.phase
    // Outside a run and its outcome, a zero live value falls back to the stored result.
    val storedApplies = phase != SpeedTestPhase.DOWNLOAD && phase != SpeedTestPhase.UPLOAD &&
        phase != SpeedTestPhase.COMPLETE && phase != SpeedTestPhase.FAILED
    // A positive live value wins and is truncated, so 37.8 gives "37". When the live value is
    // zero, the phase decides. During IDLE, PREPARING or PING, a stored 42 shows "42" and a
    // missing result shows "--". During DOWNLOAD, UPLOAD, COMPLETE or FAILED, the live value is
    // kept and shows "0".
    fun liveOrStored(live: Double, stored: Int?): String =
        (if (live > 0.0) live.toInt() else if (storedApplies) stored else live.toInt())?.toString() ?: "--"
    // Download and upload fall back differently from liveOrStored: any non-positive live value
    // uses the stored result, whatever the phase. For example, during UPLOAD with downloadMbps 0,
    // a stored 95.3 still shows 95.3; with no stored result the tile shows "--".
    val download = state.downloadMbps.takeIf { it > 0.0 } ?: last?.downloadMbps
    val upload = state.uploadMbps.takeIf { it > 0.0 } ?: last?.uploadMbps
    // The fourth argument marks the tile whose phase is running, and MetricRow uses it to tint
    // that tile's label. Download and Ping share the connected color as their accent.
    val primary = listOf(
        ResultMetric(
            localizedString("Download", "تنزيل", "下载", "دانلود", "İndirme"),
            download?.let { localizedOneDecimal(it) } ?: "--", "Mbps", phase == SpeedTestPhase.DOWNLOAD,
            Icons.Outlined.ArrowDownward, EltetoColors.StatusConnected,
        ),
        ResultMetric(
            localizedString("Upload", "رفع", "上传", "آپلود", "Yükleme"),
            upload?.let { localizedOneDecimal(it) } ?: "--", "Mbps", phase == SpeedTestPhase.UPLOAD,
            Icons.Outlined.ArrowUpward, EltetoColors.AccentSecondary,
        ),
        ResultMetric(
            localizedString("Ping", "بينغ", "延迟", "پینگ", "Ping"),
            liveOrStored(state.latencyMs, last?.latencyMs), "ms", phase == SpeedTestPhase.PING,
            Icons.Outlined.Timer, EltetoColors.StatusConnected,
        ),
    )
    // Secondary tiles are never marked active. Each carries a supporting label, which MetricRow
    // prints under the value and the expanded card lists.
    val secondary = listOf(
        ResultMetric(
            localizedString("Jitter", "تذبذب", "抖动", "جیتر", "Jitter"),
            liveOrStored(state.jitterMs, last?.jitterMs), "ms", false, Icons.Outlined.GraphicEq, EltetoColors.TextSecondary,
            localizedString("Variation", "التذبذب", "波动", "نوسان", "Dalgalanma"),
        ),
        ResultMetric(
            localizedString("Packet Loss", "فقدان الحزم", "丢包", "از دست رفتن بسته", "Paket Kaybı"),
            liveOrStored(state.packetLossPercent, last?.packetLossPercent), "%", false, Icons.Outlined.Warning,
            EltetoColors.StatusConnecting,
            localizedString("Route stability", "استقرار المسار", "线路稳定性", "پایداری مسیر", "Rota kararlılığı"),
        ),
        // The stored result's network type wins, so the tile describes the network the last test
        // ran on. A connected route names the server; otherwise the caption reads as a direct path.
        ResultMetric(
            localizedString("Network", "الشبكة", "网络类型", "شبکه", "Ağ"),
            (last?.networkTypeLabel ?: state.networkTypeLabel).localizedNetworkTypeLabel(), "", false, Icons.Outlined.Wifi,
            EltetoColors.TextPrimary,
            state.connectedServerName ?: localizedString("Direct path", "مسار مباشر", "直连路径", "مسیر مستقیم", "Doğrudan yol"),
        ),
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // isResultReady is recomputed here from the same state rather than passed in, so this
        // layout choice matches the caller's ready value.
        if (isResultReady(state)) {
            SpeedCard { MetricCards(primary) }
            // Tapping anywhere on this second card toggles expansion; the primary card is not
            // clickable.
            SpeedCard(modifier = Modifier.clickable(onClick = onToggle)) {
                MetricCards(secondary)
                if (expanded) {
                    // Expanding adds one LabeledValue per secondary metric. Each row pairs the
                    // metric's label with its supporting label, for example Jitter with Variation,
                    // rather than repeating the value.
                    secondary.forEach { LabeledValue(it.label, it.supportingLabel) }
                }
            }
        } else {
            // Before a result is ready, each metric is its own card, laid out in two rows of
            // three.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                MetricRow(primary)
                MetricRow(secondary)
            }
        }
    }
}

/**
 * Each card gets weight(1f), so the metrics split the row width evenly.
 */
@Composable
private fun MetricCards(metrics: List<ResultMetric>) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        metrics.forEach { MetricCard(it, Modifier.weight(1f)) }
    }
}

/**
 * A header row with a tinted round icon badge and the label, then the value and its unit.
 */
@Composable
private fun MetricCard(metric: ResultMetric, modifier: Modifier) {
    // heightIn only sets a 72.dp floor; a taller label or value still grows the card.
    Column(modifier = modifier.heightIn(min = 72.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconBadge(metric.icon, metric.accent, 22)
            Text(metric.label, color = EltetoColors.TextMuted, style = MaterialTheme.typography.labelSmall, maxLines = 1)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Bottom) {
            // In this card layout the value takes the metric's accent color, while MetricRow's
            // tiles print the value in primary text.
            Text(metric.value, color = metric.accent, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold), maxLines = 1)
            Text(metric.unit, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun MetricRow(metrics: List<ResultMetric>) {
    // Each tile takes weight(1f) for an equal share of the width and is at least 104.dp tall. The
    // row's own height is taken from its children's minimum intrinsic heights.
    Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        metrics.forEach { metric ->
            // The title takes the accent only while its phase is running.
            SpeedCard(modifier = Modifier.weight(1f).heightIn(min = 104.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconBadge(metric.icon, metric.accent, 22)
                    // Tile labels may wrap to two lines, whereas MetricCard keeps its label to one
                    // line.
                    Text(
                        metric.label,
                        color = if (metric.active) metric.accent else EltetoColors.TextMuted,
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 2,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Bottom) {
                    Text(metric.value, color = EltetoColors.TextPrimary, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), maxLines = 1)
                    Text(metric.unit, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                }
                // Tiles with an empty supporting label draw no third line.
                if (metric.supportingLabel.isNotEmpty()) {
                    Text(metric.supportingLabel, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * The badge background is the given color at 12% alpha in a fully rounded shape. The icon is 55%
 * of the badge size, so 22 gives 12.1.dp and 24 gives 13.2.dp. A null content description marks
 * the icon as decorative.
 */
@Composable
private fun IconBadge(icon: ImageVector, color: Color, size: Int) {
    Box(
        modifier = Modifier.size(size.dp).background(color.copy(alpha = 0.12f), RoundedCornerShape(999.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size((size * 0.55f).dp), tint = color)
    }
}

/**
 * The quality score with its label, and a bar filled to the score.
 */
@Composable
private fun QualityContent(quality: ConnectionQualityPresentation) {
    // One color per label feeds the score number, the short label and the bar fill. Because the
    // when is exhaustive, a new label needs a color here and an entry in both text mappings below.
    val color = when (quality.label) {
        ConnectionQualityLabel.EXCELLENT -> EltetoColors.StatusConnected
        ConnectionQualityLabel.VERY_GOOD -> EltetoColors.StatusInfo
        ConnectionQualityLabel.GOOD -> EltetoColors.AccentSecondary
        ConnectionQualityLabel.FAIR -> EltetoColors.StatusConnecting
        ConnectionQualityLabel.POOR -> EltetoColors.StatusDisconnected
    }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                localizedString("Quality Score", "درجة الجودة", "质量评分", "امتیاز کیفیت", "Kalite Puanı"),
                color = EltetoColors.TextMuted,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                when (quality.label) {
                    ConnectionQualityLabel.EXCELLENT -> localizedString("Excellent route quality", "جودة مسار ممتازة", "线路质量优秀", "کیفیت مسیر عالی", "Mükemmel rota kalitesi")
                    ConnectionQualityLabel.VERY_GOOD -> localizedString("Very strong for daily use", "قوي جداً للاستخدام اليومي", "日常使用表现很强", "برای استفاده روزانه بسیار خوب", "Günlük kullanım için çok güçlü")
                    ConnectionQualityLabel.GOOD -> localizedString("Good for browsing and streaming", "جيد للتصفح والبث", "适合浏览和流媒体", "برای مرور و استریم مناسب", "Gezinme ve yayın için iyi")
                    ConnectionQualityLabel.FAIR -> localizedString("Usable but not ideal", "قابل للاستخدام لكنه غير مثالي", "可用但不理想", "قابل استفاده اما نه ایده\u200cآل", "Kullanılabilir ancak ideal değil")
                    ConnectionQualityLabel.POOR -> localizedString("Weak route quality", "جودة مسار ضعيفة", "线路质量较弱", "کیفیت مسیر ضعیف", "Zayıf rota kalitesi")
                },
                color = EltetoColors.TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The number is printed as displayScore holds it; only the bar below clamps it to
            // 0–100.
            Text(
                quality.displayScore.toString(),
                color = color,
                style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
            )
            Text(
                when (quality.label) {
                    ConnectionQualityLabel.EXCELLENT -> localizedString("Excellent", "ممتاز", "优秀", "عالی", "Harika")
                    ConnectionQualityLabel.VERY_GOOD -> localizedString("Very good", "جيد جداً", "很好", "خیلی خوب", "Çok iyi")
                    ConnectionQualityLabel.GOOD -> localizedString("Good", "جيد", "良好", "خوب", "İyi")
                    ConnectionQualityLabel.FAIR -> localizedString("Fair", "متوسط", "一般", "معمولی", "Orta")
                    ConnectionQualityLabel.POOR -> localizedString("Weak", "ضعيف", "较弱", "ضعیف", "Zayıf")
                },
                color = color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    // Scores outside 0–100 are clamped before scaling: 73 → 0.73, 150 → 1.0.
    Box(modifier = Modifier.fillMaxWidth().height(10.dp).background(EltetoColors.BorderDefault, RoundedCornerShape(999.dp))) {
        Box(
            modifier = Modifier
                .fillMaxWidth(quality.displayScore.coerceIn(0, 100) / 100f)
                .height(10.dp)
                .background(color, RoundedCornerShape(999.dp)),
        )
    }
}

/**
 * The rows follow a fixed order. The ISP and Protocol rows are dropped when their value is null,
 * but a non-null blank org still draws an ISP row, since only null is checked.
 */
@Composable
private fun ResultDetails(state: SpeedTestUiState, result: SpeedTestResult) {
    Text(
        localizedString("Connection Details", "تفاصيل الاتصال", "连接详情", "جزئیات اتصال", "Bağlantı Ayrıntıları"),
        color = EltetoColors.AccentPrimary,
        style = MaterialTheme.typography.titleLarge,
    )
    LabeledValue(localizedString("Route", "المسار", "路径", "مسیر", "Rota"), result.serverName)
    // A missing country is shown as "--" so the row keeps its place in the list.
    LabeledValue(localizedString("Route Country", "بلد المسار", "路径国家", "کشور مسیر", "Rota Ülkesi"), result.serverCountry ?: "--")
    state.ipInfo?.org?.let {
        LabeledValue(localizedString("ISP", "مزود الخدمة", "运营商", "ارائه‌دهنده", "ISS"), it)
    }
    // The result's own network type wins; the current one is used only when the result has none.
    LabeledValue(
        localizedString("Network", "الشبكة", "网络", "شبکه", "Ağ"),
        (result.networkTypeLabel ?: state.networkTypeLabel).localizedNetworkTypeLabel(),
    )
    // Shows the current VPN state from uiState, not the state at test time, so it can differ from
    // the vpnConnected flag stored in the result.
    LabeledValue(localizedString("State", "الحالة", "状态", "وضعیت", "Durum"), localizedVpnStateLabel(state.currentState))
    result.protocolDisplayName?.let {
        LabeledValue(localizedString("Protocol", "البروتوكول", "协议", "پروتکل", "Protokol"), localizedProtocolLabel(it))
    }
    // Printed straight from the stored result, so 3 becomes "3%".
    LabeledValue(
        localizedString("Packet Loss", "فقدان الحزم", "丢包", "از دست رفتن بسته", "Paket Kaybı"),
        "${result.packetLossPercent}%",
    )
    LabeledValue(
        localizedString("Last Test", "آخر اختبار", "上次测试", "آخرین تست", "Son Test"),
        localizedClockTime(result.testedAtEpochMillis),
    )
}

/**
 * A full-width row with the label in muted text and the value in primary text.
 */
@Composable
private fun LabeledValue(label: String, value: String) {
    // SpaceBetween pushes the label and value to opposite edges. The value is end-aligned, so it
    // stays flush with the end edge if it wraps.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = EltetoColors.TextMuted, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = EltetoColors.TextPrimary, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium), textAlign = TextAlign.End)
    }
}

/**
 * The privacy check of the route: IP, DNS, encryption and the overall status.
 */
@Composable
private fun RouteDetails(state: SpeedTestUiState, privacy: PrivacyCheckResult) {
    // Each tile's color follows its matching flag, and the off states use different tints. A
    // direct IP uses the connecting color, while DNS and encryption fall back to secondary text.
    Text(
        localizedString("Privacy Check", "فحص الخصوصية", "隐私检查", "بررسی حریم خصوصی", "Gizlilik Kontrolü"),
        color = EltetoColors.TextPrimary,
        style = MaterialTheme.typography.titleLarge,
    )
    // The IP row shows the real address whenever one is known; its color follows ipProtected.
    MetricTile(
        localizedString("IP Address", "عنوان IP", "IP 地址", "آدرس IP", "IP"),
        state.ipInfo?.ip ?: if (privacy.ipProtected) {
            // These words appear only when ipInfo or its ip is null.
            localizedString("Protected", "محمي", "已保护", "محافظت‌شده", "Korunuyor")
        } else {
            localizedString("Direct", "مباشر", "直连", "مستقیم", "Doğrudan")
        },
        Icons.Outlined.Public,
        if (privacy.ipProtected) EltetoColors.StatusConnected else EltetoColors.StatusConnecting,
    )
    // The same details string as in the status header, shown again under the IP row when one can
    // be built.
    ipDetails(state.ipInfo)?.let {
        Text(it, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
    }
    MetricTile(
        localizedString("DNS Leak", "تسرّب DNS", "DNS 泄漏", "نشت DNS", "DNS Sızıntısı"),
        if (privacy.dnsSecure) {
            localizedString("No leak", "بدون تسرّب", "无泄漏", "بدون نشت", "Sızıntı yok")
        } else {
            localizedString("System DNS", "DNS النظام", "系统 DNS", "DNS سیستم", "Sistem DNS")
        },
        Icons.Outlined.NetworkCheck,
        if (privacy.dnsSecure) EltetoColors.StatusConnected else EltetoColors.TextSecondary,
    )
    MetricTile(
        localizedString("Encryption", "التشفير", "加密", "رمزگذاری", "Şifreleme"),
        if (privacy.encryptionActive) {
            localizedString("Enabled", "مفعّل", "已启用", "فعال", "Etkin")
        } else {
            localizedString("Off", "غير مفعّل", "未启用", "فعال نیست", "Kapalı")
        },
        Icons.Outlined.Lock,
        if (privacy.encryptionActive) EltetoColors.StatusConnected else EltetoColors.TextSecondary,
    )
    // overallLevel is read from the privacy check as given; it is not derived here from the three
    // flags above.
    val level = privacy.overallLevel
    MetricTile(
        localizedString("Status", "الحالة", "状态", "وضعیت", "Durum"),
        when (level) {
            PrivacyLevel.PROTECTED -> localizedString("Protected", "محمي", "已保护", "محافظت‌شده", "Korunuyor")
            PrivacyLevel.PARTIAL -> localizedString("Partial", "جزئي", "部分保护", "نیمه‌محافظت‌شده", "Kısmi")
            PrivacyLevel.EXPOSED -> localizedString("Exposed", "مكشوف", "暴露", "افشا شده", "Açık")
        },
        Icons.Outlined.Shield,
        when (level) {
            PrivacyLevel.PROTECTED -> EltetoColors.StatusConnected
            PrivacyLevel.PARTIAL -> EltetoColors.StatusConnecting
            PrivacyLevel.EXPOSED -> EltetoColors.StatusDisconnected
        },
    )
}

/**
 * A row with the label on one side and, on the other, a tinted icon badge followed by the value.
 */
@Composable
private fun MetricTile(label: String, value: String, icon: ImageVector, color: Color) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Badges in these rows are 24.dp, slightly larger than the 22.dp badges on metric
            // cards and tiles.
            IconBadge(icon, color, 24)
            Text(value, color = color, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * Title, then one card per history entry, in list order.
 */
@Composable
private fun RecentHistory(history: List<SpeedTestResult>) {
    // The locale is looked up once and handed to each entry, so all history rows format numbers
    // with the same symbols.
    val locale = currentAppLocale()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            localizedString("Recent History", "السجل الأخير", "最近历史", "تاریخچه اخیر", "Yakın Geçmiş"),
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge,
        )
        // Entries are drawn in list order, with no sorting or limit, each in its own card.
        history.forEach { result -> SpeedCard { HistoryEntry(result, locale) } }
    }
}

@Composable
private fun HistoryEntry(result: SpeedTestResult, locale: Locale) {
    // weight(1f) on the left column leaves the right column its natural width, so a long server
    // name wraps instead of pushing the speed column aside.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(result.serverName, color = EltetoColors.AccentPrimary, style = MaterialTheme.typography.titleMedium)
            // The template takes latency, jitter and loss in that order, and %% prints a literal
            // percent sign. For example, 42, 7 and 0 give "42 ms ping · 7 ms jitter · 0% loss".
            Text(
                localizedTemplate(
                    "%d ms ping \u00b7 %d ms jitter \u00b7 %d%% loss",
                    "%d \u0645\u0644\u0644\u064a \u062b\u0627\u0646\u064a\u0629 \u0628\u064a\u0646\u063a \u00b7 %d \u0645\u0644\u0644\u064a \u062b\u0627\u0646\u064a\u0629 \u062a\u0630\u0628\u0630\u0628 \u00b7 %d%% \u0641\u0642\u062f\u0627\u0646",
                    "%d ms \u5ef6\u8fdf \u00b7 %d ms \u6296\u52a8 \u00b7 %d%% \u4e22\u5305",
                    "%d ms \u067e\u06cc\u0646\u06af \u00b7 %d ms \u062c\u06cc\u062a\u0631 \u00b7 %d%% \u0627\u0641\u062a",
                    "%d ms ping \u00b7 %d ms jitter \u00b7 %d%% kay\u0131p",
                    result.latencyMs,
                    result.jitterMs,
                    result.packetLossPercent,
                ),
                color = EltetoColors.TextMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            // The "0.0" pattern always shows exactly one decimal and uses the locale's separator.
            // For example, 87.36 becomes "87.4", or "87,4" under a Turkish locale. Unlike the
            // other speeds on this screen, it does not go through localizedOneDecimal.
            Text(
                DecimalFormat("0.0", DecimalFormatSymbols.getInstance(locale)).format(result.downloadMbps) + " Mbps",
                color = EltetoColors.AccentPrimary,
                style = MaterialTheme.typography.labelLarge.copy(fontFamily = FontFamily.Monospace),
            )
            // "VPN" is left untranslated; only the direct mode is localized.
            val mode = if (result.vpnConnected) "VPN" else localizedString("Direct", "مباشر", "直连", "مستقیم", "Doğrudan")
            // The stored network type is shown raw here, without localizedNetworkTypeLabel, so a
            // value such as "wifi" appears exactly as stored.
            val network = result.networkTypeLabel ?: localizedString("Unknown", "غير معروف", "未知", "نامشخص", "Bilinmiyor")
            Text("$mode \u00b7 $network", color = EltetoColors.TextMuted, style = MaterialTheme.typography.bodySmall)
            Text(localizedClockTime(result.testedAtEpochMillis), color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Builds "city, country · organization" from the IP info, leaving out blank parts; null when
 * nothing remains.
 */
@Composable
private fun ipDetails(info: SpeedTestIpInfo?): String? {
    // Example: city C, a country code whose display name is N, and org O give "C, N · O". A blank
    // city with no country code leaves just "O". When no part is non-blank the result is null, so
    // callers draw no line.
    if (info == null) return null
    // Blank country codes are skipped before rememberRegionDisplay is called.
    val country = info.countryCode?.takeIf { it.isNotBlank() }?.let { rememberRegionDisplay(it).name }
    val location = listOfNotNull(info.city?.takeIf { it.isNotBlank() }, country).joinToString(", ")
    val parts = listOfNotNull(location.takeIf { it.isNotBlank() }, info.org?.takeIf { it.isNotBlank() })
    return if (parts.isEmpty()) null else parts.joinToString(" · ")
}

/**
 * Matching ignores case, so "WIFI" and "WiFi" both give "WiFi", which is returned untranslated in
 * every language. "Wi-Fi" or an empty string falls through to Unknown.
 */
@Composable
internal fun String.localizedNetworkTypeLabel(): String =
    // Locale.ROOT keeps matching stable under a Turkish default locale.
    when (lowercase(Locale.ROOT)) {
        "ethernet" -> localizedString("Ethernet", "إيثرنت", "以太网", "اترنت", "Ethernet")
        "cellular" -> localizedString("Cellular", "خلوي", "蜂窝", "سلولی", "Hücresel")
        "wifi" -> "WiFi"
        "other" -> localizedString("Other", "أخرى", "其他", "سایر", "Diğer")
        else -> localizedString("Unknown", "غير معروف", "未知", "نامشخص", "Bilinmiyor")
    }
