/*
 * Builds the speed test screen and its cards from a SpeedTestUiState. showSpeedTestScreen gets a
 * HomeViewModel through a SpeedTestViewModelFactory and reads its uiState. It then lays out, in
 * one column, a header, a status card, result metrics, the start/stop button, messages, the
 * quality score, route details and recent history. isResultReady decides which of these sections
 * appear and in what order. showTestResults turns live measurements, or the last stored result
 * when they are missing, into two ResultMetric lists that the row and card helpers draw. Each
 * function that takes a changed bitmask can skip its body when its argument probes add nothing,
 * and finishes by storing a restart object built from its arguments.
 */
package app.main

import androidx.compose.foundation.layout.FillElement
import app.lambda.HistoryItemsRestart
import app.model.Connected
import app.model.ConnectionQualityPresentation
import app.model.PrivacyCheckResult
import app.model.RegionDisplay
import app.model.SpeedTestIpInfo
import app.model.SpeedTestResult
import app.session2.CardBodyLambda
import app.session2.ClickableListContent
import app.session2.ClickableListRestart
import app.session2.ExpandToggle
import app.session2.GaugeArcDrawer
import app.session2.GaugeRestart
import app.session2.HeaderBadgeContent
import app.session2.HomeViewModel
import app.session2.LabeledValueRestart
import app.session2.LoadStatus
import app.session2.Localization
import app.session2.MessageCardContent
import app.session2.MessageCardRestart
import app.session2.MetricRestart
import app.session2.MetricRowRestart
import app.session2.MetricTileRestart
import app.session2.PairRestart
import app.session2.QualityContent
import app.session2.QualityRestart
import app.session2.RegionNameFallback
import app.session2.ResultContentLambda
import app.session2.ResultMetric
import app.session2.RouteDetailsContent
import app.session2.RouteDetailsRestart
import app.session2.SpeedTestDependencies
import app.session2.SpeedTestUiState
import app.session2.SpeedTestViewModelFactory
import app.session2.StateSectionRestart
import app.session2.StatusHeaderContent
import app.session2.ViewModelMethodRef
import app.state.ExpandedStateFactory
import app.ui.bridge.AppColors
import app.ui.bridge.AppDimens
import java.util.Locale
import app.update.H5_2
import app.update.I5_2
import app.update.P5_2
import kotlin.jvm.functions.Function0

/**
 * Wraps the given metrics in one full-width card whose body gets the list through CardBodyLambda
 * with 6 as its first argument. showStatusSection uses the same type with 7 and the state, and
 * showMetricItem uses it with 8 and a single metric. showTestResults calls this for the primary
 * metrics once a result is ready.
 */
fun showHistoryItems(list: List<ResultMetric>, composer: u0.o_2, changed: Int) {
    composer.X(-1517233137)
    // The body is skipped only when composer.C() is true and the list probe adds nothing. With
    // changed 0 and composer.h(list) false, the value is 2, and 2 and 3 is 2, so the skip branch
    // is taken. A true probe gives 4, and 4 and 3 is 0, so the card is drawn.
    if ((((if (composer.h(list)) 4 else 2) or changed) and 3) == 2 && composer.C()) {
        composer.Q()
    } else {
        UiComponents.card(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F),
            C0.k.b(1372533758, CardBodyLambda(6, list), composer), composer, 54)
    }
    // This runs after both branches. When composer.u() returns a scope, its d field gets a
    // HistoryItemsRestart built from the original changed value, 3 and the list. showRecentHistory
    // reuses the same type with 4 and the history list.
    val scope = composer.u()
    if (scope != null) {
        scope.d = HistoryItemsRestart(changed, 3, list)
    }
}

/**
 * Draws one metric as a column on the caller's modifier, which is first passed through c_2.a with
 * NaN and 72f. The column holds a header row, made of an icon badge followed by the label, and
 * then a value row that places the value in the metric color next to its unit.
 */
fun showMetricCard(metric: ResultMetric, modifier: G0.o_2, composer: u0.o_2, changed: Int) {
    composer.X(-946835803)
    // Mask 0x13 keeps bit 0 of changed plus the low bits of both probes. It equals 18 only when
    // the metric probe gave 2, the modifier probe gave 16 and bit 0 is clear. For example, changed
    // 0 with both probes false gives 18, while a changed metric gives 4 or 16 or 2, which masks to
    // 20 and draws the column.
    if (((changed or (if (composer.f(metric)) 4 else 2) or (if (composer.f(modifier)) 32 else 16)) and 0x13) == 18 && composer.C()) {
        composer.Q()
    } else {
        val minHeightModifier = androidx.compose.foundation.layout.c_2.a(modifier, Float.NaN, 72f)
        // The same spacing value is used for the column and for the header row, so the
        // badge-to-label gap matches the header-to-value gap.
        val spacing = 6f
        val columnPolicy = c0.s_2.a(c0.f_2(spacing), G0.b_2.G, composer, 6)
        val columnKeyHash = composer.P
        val columnLocals = composer.m()
        val columnModifier = G0.a_2.c(minHeightModifier, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        val setMeasurePolicy = f1.j_2.f
        u0.d_2.W(setMeasurePolicy, columnPolicy, composer)
        val setLocals = f1.j_2.e
        u0.d_2.W(setLocals, columnLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != columnKeyHash) {
            X.L_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        val setModifier = f1.j_2.d
        u0.d_2.W(setModifier, columnModifier, composer)
        val headerArrangement = c0.f_2(spacing)
        val centerVertically = G0.b_2.E
        val companion = G0.l_2.a
        val headerPolicy = c0.d0_2.b(headerArrangement, centerVertically, composer, 54)
        val headerKeyHash = composer.P
        val headerLocals = composer.m()
        val headerModifier = G0.a_2.c(companion, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, headerPolicy, composer)
        u0.d_2.W(setLocals, headerLocals, composer)
        if (composer.O || composer.L() != headerKeyHash) {
            X.L_2.p(headerKeyHash, composer, headerKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, headerModifier, composer)
        // Round tinted badge behind the metric icon
        val badgeBackground = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.k(companion, 22f),
            N0.u_2.b(0.12F, metric.color), h0.e_2.a(999))
        // The badge box is built on the tinted, shaped modifier from above. The 12-unit icon
        // inside it is tinted with metric.color, the same color the background is derived from.
        val badgePolicy = c0.n_2.e(G0.b_2.y, false)
        val badgeKeyHash = composer.P
        val badgeLocals = composer.m()
        val badgeModifier = G0.a_2.c(badgeBackground, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, badgePolicy, composer)
        u0.d_2.W(setLocals, badgeLocals, composer)
        if (composer.O || composer.L() != badgeKeyHash) {
            X.L_2.p(badgeKeyHash, composer, badgeKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, badgeModifier, composer)
        val iconModifier = androidx.compose.foundation.layout.c_2.k(companion, 12f)
        r0.S_2.a(metric.icon, null, iconModifier, metric.color, composer, 432, 0)
        // This ends the badge box, so the label text below is placed in the header row after the
        // badge rather than inside the badge.
        composer.p(true)
        val typography = r0.B1_2.a
        val labelStyle = (composer.k(typography) as r0.A1_2).o
        val labelColor = AppColors.textMuted
        r0.v1_2.b(metric.label, null, labelColor, 0L, null, 0L, null, null, 0L, 2, false, 1, 0, labelStyle, composer, 0, 3120, 55290)
        // This closes the header row. The value row that follows is a sibling of it inside the
        // column, aligned by G0.b_2.F with a gap of 4.
        composer.p(true)
        val bottomAlignment = G0.b_2.F
        val valuePolicy = c0.d0_2.b(c0.f_2(4f), bottomAlignment, composer, 54)
        val valueKeyHash = composer.P
        val valueLocals = composer.m()
        val valueModifier = G0.a_2.c(companion, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, valuePolicy, composer)
        u0.d_2.W(setLocals, valueLocals, composer)
        if (composer.O || composer.L() != valueKeyHash) {
            X.L_2.p(valueKeyHash, composer, valueKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, valueModifier, composer)
        // The value style starts from typography entry g and overrides one field with t1.q_2.c.
        // The unit below keeps the smaller entry o, in textSecondary instead of the metric color.
        val valueStyle = o1.H_2.a((composer.k(typography) as r0.A1_2).g, 0L, 0L, null, t1.q_2.c, 0L, 0L, null, 16777183)
        r0.v1_2.b(metric.value, null, metric.color, 0L, null, 0L, null, null, 0L, 0, false, 1, 0, valueStyle, composer, 0, 3072, 57338)
        val unitStyle = (composer.k(typography) as r0.A1_2).o
        val unitColor = AppColors.textSecondary
        r0.v1_2.b(metric.unit, null, unitColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, unitStyle, composer, 0, 0, 65530)
        // These two closes end the value row and then the outer column. The four composer.Z()
        // openings in this function are matched by four composer.p(true) calls, and that balance
        // must hold if a container is added or removed.
        composer.p(true)
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // Stores the metric, the modifier and the original changed value with 1. showMetricItem
        // stores the same MetricRestart type with 0.
        scope.d = MetricRestart(metric, modifier, changed, 1)
    }
}

/**
 * Draws the details of a stored result in a full-width card. The body gets the result and the
 * whole state through ResultContentLambda with 6. showRecentHistory reuses that type with 7 and a
 * locale instead of the state.
 */
fun showResultDetails(state: SpeedTestUiState, result: SpeedTestResult, composer: u0.o_2, changed: Int) {
    composer.X(-353833404)
    // Two probes share the 0x13 mask. The state gives 2 or 4 and the result gives 16 or 32, so
    // only 2 + 16 = 18 with bit 0 of changed clear reaches the skip test.
    if ((((if (composer.h(state)) 4 else 2) or changed or (if (composer.h(result)) 32 else 16)) and 0x13) == 18 && composer.C()) {
        composer.Q()
    } else {
        UiComponents.card(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F),
            C0.k.b(-1045735307, ResultContentLambda(result, 6, state), composer), composer, 54)
    }
    val scope = composer.u()
    if (scope != null) {
        // PairRestart also serves showMetricGroups, which passes 8, and showSpeedTestScreen, which
        // passes 9. Each caller passes its own two arguments.
        scope.d = PairRestart(state, result, changed, 7)
    }
}

/**
 * Lays a label and a value side by side in one full-width row arranged by c0.i_2.e. The label is
 * drawn in textMuted. The value is drawn in textPrimary, with its style overridden by t1.k.x and
 * z1.i_2(6).
 */
fun showLabeledValue(label: String, value: String, composer: u0.o_2, changed: Int) {
    composer.X(1279382005)
    // The label's flag lands in bits 1–2 (2 or 4) and the value's flag lands in bits 4–5 (16 or
    // 32). dirty keeps both flags so that each text call can be handed only its own.
    val dirty = changed or (if (composer.f(label)) 4 else 2) or (if (composer.f(value)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.C()) {
        composer.Q()
    } else {
        val modifier = androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F)
        val rowPolicy = c0.d0_2.b(c0.i_2.e, G0.b_2.E, composer, 54)
        val rowKeyHash = composer.P
        val rowLocals = composer.m()
        val rowModifier = G0.a_2.c(modifier, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(f1.j_2.f, rowPolicy, composer)
        u0.d_2.W(f1.j_2.e, rowLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != rowKeyHash) {
            X.L_2.p(rowKeyHash, composer, rowKeyHash, setKeyHash)
        }
        u0.d_2.W(f1.j_2.d, rowModifier, composer)
        val typography = r0.B1_2.a
        val labelStyle = (composer.k(typography) as r0.A1_2).k
        // dirty and 0xe passes the label's flag bits through unchanged as the first text
        // argument's flags.
        r0.v1_2.b(label, null, AppColors.textMuted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, labelStyle, composer, dirty and 0xe, 0, 65530)
        val valueStyle = o1.H_2.a((composer.k(typography) as r0.A1_2).k, 0L, 0L, t1.k.x, null, 0L, 0L, null, 16777211)
        // (dirty shr 3) and 0xe moves the value's flag down into the same low slot. For example,
        // 32 becomes 4 and 16 becomes 2, so the text call sees the value exactly as this function
        // saw it.
        r0.v1_2.b(value, null, AppColors.textPrimary, 0L, null, 0L, null, z1.i_2(6), 0L, 0, false, 0, 0, valueStyle, composer, (dirty shr 3) and 0xe,
            0, 65018)
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // The restart object receives the caller's changed value rather than dirty, so a later
        // call probes both strings again.
        scope.d = LabeledValueRestart(label, changed, 2, value)
    }
}

/**
 * Draws the secondary metrics in a full-width card made clickable by a_2.f with onClick. The body
 * gets the list and the expanded flag through ClickableListContent with 1. onClick itself never
 * reaches the body, only the modifier.
 */
fun showClickableList(list: List<ResultMetric>, expanded: Boolean, onClick: Function0<Unit>, composer: u0.o_2, changed: Int) {
    composer.X(-881643147)
    // Three probes feed the 0x93 mask: the list gives 2 or 4, expanded gives 16 or 32 and onClick
    // gives 128 or 256. The value 146 is 2 + 16 + 128, so skipping needs all three to report their
    // low value with bit 0 of changed clear.
    if ((((if (composer.h(list)) 4 else 2) or changed or (if (composer.g(expanded)) 32 else 16) or (if (composer.h(onClick)) 256 else 128)) and 0x93) == 146 && composer.C()) {
        composer.Q()
    } else {
        UiComponents.card(androidx.compose.foundation.a_2.f(null, onClick, androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F), false, 7),
            C0.k.b(2138862566, ClickableListContent(1, list, expanded), composer), composer, 48)
    }
    val scope = composer.u()
    if (scope != null) {
        // Stores ClickableListRestart with 2. showTestResults uses the same type with 3 and the
        // state in place of the list.
        scope.d = ClickableListRestart(list, expanded, onClick, changed, 2)
    }
}

/**
 * Draws a full-width card whose body gets the state through CardBodyLambda with 7.
 * showSpeedTestScreen calls this only while isResultReady is false.
 */
fun showStatusSection(state: SpeedTestUiState, composer: u0.o_2, changed: Int) {
    composer.X(491404451)
    if ((((if (composer.h(state)) 4 else 2) or changed) and 3) == 2 && composer.C()) {
        composer.Q()
    } else {
        UiComponents.card(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F),
            C0.k.b(1212492372, CardBodyLambda(7, state), composer), composer, 54)
    }
    val scope = composer.u()
    if (scope != null) {
        // StateSectionRestart with 1 belongs to this function; showErrorState stores the same type
        // with 0.
        scope.d = StateSectionRestart(state, changed, 1)
    }
}

/**
 * Draws a title and then one full-width card per stored result, in list order, in a column with a
 * gap of 10. With an empty list only the title is drawn, but showSpeedTestScreen calls this only
 * when the history is not empty.
 */
fun showRecentHistory(history: List<SpeedTestResult>, composer: u0.o_2, changed: Int) {
    composer.X(-33724659)
    if (((changed or (if (composer.h(history)) 4 else 2)) and 3) == 2 && composer.C()) {
        composer.Q()
    } else {
        // The locale is read once, before the loop, so every history card formats its result with
        // the same locale.
        val locale = Localization.currentLocale(composer)
        val spacing = c0.f_2(10f)
        val modifierCompanion = G0.l_2.a
        val columnPolicy = c0.s_2.a(spacing, G0.b_2.G, composer, 6)
        val columnKeyHash = composer.P
        val columnLocals = composer.m()
        val columnModifier = G0.a_2.c(modifierCompanion, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(f1.j_2.f, columnPolicy, composer)
        u0.d_2.W(f1.j_2.e, columnLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != columnKeyHash) {
            X.L_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        u0.d_2.W(f1.j_2.d, columnModifier, composer)
        val title = Localization.text("Recent History", "السجل الأخير",
            "最近历史", "تاریخچه اخیر",
            "Yakın Geçmiş", composer)
        val titleStyle = (composer.k(r0.B1_2.a) as r0.A1_2).g
        r0.v1_2.b(title, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65530)
        // This group opened around the loop is closed by the composer.p(false) after it. The
        // following composer.p(true) then ends the column.
        composer.V(618584332)
        for (result in history) {
            // Each stored result gets its own card, with ResultContentLambda receiving that
            // result, 7 and the shared locale.
            UiComponents.card(androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0F),
                C0.k.b(-1392343225, ResultContentLambda(result, 7, locale), composer), composer, 54)
        }
        composer.p(false)
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // HistoryItemsRestart with 4 and the history list, matching showHistoryItems' use of the
        // same type with 3.
        scope.d = HistoryItemsRestart(changed, 4, history)
    }
}

/**
 * Draws a full-width card whose StatusHeaderContent gets the whole state and whether the
 * connection is a Connected instance. showSpeedTestScreen calls this on every pass, right after
 * the header row.
 */
fun showErrorState(state: SpeedTestUiState, composer: u0.o_2, changed: Int) {
    composer.X(1896480340)
    if ((((if (composer.h(state)) 4 else 2) or changed) and 3) == 2 && composer.C()) {
        composer.Q()
    } else {
        // This is a type check, so every connection state that is not a Connected instance,
        // including null, gives false.
        val connected = state.connectionState is Connected
        UiComponents.card(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F),
            C0.k.b(-1394280637, StatusHeaderContent(state, connected), composer), composer, 54)
    }
    val scope = composer.u()
    if (scope != null) {
        scope.d = StateSectionRestart(state, changed, 0)
    }
}

/**
 * Draws the route and privacy check details in a full-width card through RouteDetailsContent with
 * 6. showSpeedTestScreen calls this only when both lastResult and privacyCheck are non-null.
 */
fun showRouteDetails(state: SpeedTestUiState, info: PrivacyCheckResult, result: SpeedTestResult, composer: u0.o_2, changed: Int) {
    composer.X(1306419151)
    // The three probes use the same 0x93/146 test as showClickableList: state gives 2/4, info
    // gives 16/32 and result gives 128/256.
    if ((((if (composer.h(state)) 4 else 2) or changed or (if (composer.h(info)) 32 else 16) or (if (composer.h(result)) 256 else 128)) and 0x93) == 146 && composer.C()) {
        composer.Q()
    } else {
        UiComponents.card(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F),
            C0.k.b(907976768, RouteDetailsContent(state, info, result, 6), composer), composer, 54)
    }
    val scope = composer.u()
    if (scope != null) {
        // The restart object keeps all three arguments, the original changed value and 8.
        scope.d = RouteDetailsRestart(state, info, result, changed, 8)
    }
}

/**
 * Draws a full-width row with the label on one side and, on the other, a nested row holding a
 * round tinted icon badge and the value in the given color. It uses the same badge recipe as
 * showMetricCard, but with a 24-unit badge and a 14-unit icon instead of 22 and 12.
 */
fun showMetricTile(label: String, value: String, icon: T0.f_2, color: Long, composer: u0.o_2, changed: Int) {
    composer.X(-412693337)
    // The color is a Long, so it is probed with composer.e into bits 10–11 (1024 or 2048). The
    // three other arguments take the 2/4, 16/32 and 128/256 slots.
    val dirty = changed or (if (composer.f(label)) 4 else 2) or (if (composer.f(value)) 32 else 16) or (if (composer.f(icon)) 256 else 128) or (if (composer.e(color)) 2048 else 1024)
    // 0x493 is 1171, and 1170 is 1024 + 128 + 16 + 2. The body is therefore skipped only when all
    // four probes report their low value and bit 0 of changed is clear.
    if ((dirty and 0x493) == 1170 && composer.C()) {
        composer.Q()
    } else {
        val modifierCompanion = G0.l_2.a
        val modifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0F)
        val spaceBetween = c0.i_2.e
        val centerVertically = G0.b_2.E
        val rowPolicy = c0.d0_2.b(spaceBetween, centerVertically, composer, 54)
        val rowKeyHash = composer.P
        val rowLocals = composer.m()
        val rowModifier = G0.a_2.c(modifier, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        val setMeasurePolicy = f1.j_2.f
        u0.d_2.W(setMeasurePolicy, rowPolicy, composer)
        val setLocals = f1.j_2.e
        u0.d_2.W(setLocals, rowLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != rowKeyHash) {
            X.L_2.p(rowKeyHash, composer, rowKeyHash, setKeyHash)
        }
        val setModifier = f1.j_2.d
        u0.d_2.W(setModifier, rowModifier, composer)
        val typography = r0.B1_2.a
        val labelStyle = (composer.k(typography) as r0.A1_2).k
        // The label's own flag is passed on through dirty and 0xe, as in showLabeledValue.
        r0.v1_2.b(label, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, labelStyle, composer, dirty and 0xe, 0, 65530)
        val valuePolicy = c0.d0_2.b(c0.f_2(8f), centerVertically, composer, 54)
        val valueKeyHash = composer.P
        val valueLocals = composer.m()
        val valueModifier = G0.a_2.c(modifierCompanion, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, valuePolicy, composer)
        u0.d_2.W(setLocals, valueLocals, composer)
        if (composer.O || composer.L() != valueKeyHash) {
            X.L_2.p(valueKeyHash, composer, valueKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, valueModifier, composer)
        val badgeBackground = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.k(modifierCompanion, 24f),
            N0.u_2.b(0.12F, color), h0.e_2.a(999))
        val badgePolicy = c0.n_2.e(G0.b_2.y, false)
        val badgeKeyHash = composer.P
        val badgeLocals = composer.m()
        val badgeModifier = G0.a_2.c(badgeBackground, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, badgePolicy, composer)
        u0.d_2.W(setLocals, badgeLocals, composer)
        if (composer.O || composer.L() != badgeKeyHash) {
            X.L_2.p(badgeKeyHash, composer, badgeKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, badgeModifier, composer)
        // The icon's flag is moved from bits 6–8 down to the first slot by shr 6. The color's flag
        // stays where it is, in bits 10–12, through dirty and 0x1c00. 0x1b0 adds fixed flags for
        // the two middle arguments, which do not change between calls.
        r0.S_2.a(icon, null, androidx.compose.foundation.layout.c_2.k(modifierCompanion, 14f), color, composer,
            (0xe and (dirty shr 6)) or 0x1b0 or (dirty and 0x1c00), 0)
        composer.p(true)
        // shr 3 moves the value's flag into the low slot and shifts the color's flag from bits
        // 10–11 to bits 7–8. Mask 0x38e then keeps exactly those two flags for the text call.
        r0.v1_2.b(value, null, color, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, (composer.k(typography) as r0.A1_2).n, composer,
            (dirty shr 3) and 0x38e, 0, 65530)
        composer.p(true)
        // These two closes end the inner value row and then the outer row. They balance the three
        // composer.Z() calls together with the badge's close above.
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // MetricTileRestart takes all four arguments and changed, with no extra number.
        scope.d = MetricTileRestart(label, value, icon, color, changed)
    }
}

/**
 * Draws the quality score card. The argument order is score, changed, composer, viaTunnel, unlike
 * the other functions here, which put changed last.
 */
fun showProgressBar(score: Int, changed: Int, composer: u0.o_2, viaTunnel: Boolean) {
    composer.X(1378843680)
    // score is an Int and is probed with composer.d; viaTunnel is a Boolean and is probed with
    // composer.g. The 0x13 mask equals 18 only when both probes report no change.
    if ((((if (composer.d(score)) 4 else 2) or changed or (if (composer.g(viaTunnel)) 32 else 16)) and 0x13) == 18 && composer.C()) {
        composer.Q()
    } else {
        // The fraction and the color below come from this presentation object, built from score
        // and viaTunnel, and not from the raw score.
        val quality = ConnectionQualityPresentation(score, viaTunnel)
        // The score is clamped to 0–100 and scaled to a fraction. For example, 73 gives 0.73, 140
        // gives 1.0 and −5 gives 0.0.
        val fraction = quality.score.coerceIn(0, 100) / 100.0F
        // The color is chosen by the quality level's ordinal, so reordering that enum's constants
        // changes the colors. Any ordinal above 4 throws NoWhenBranchMatchedException.
        val color: Long = when (quality.level.ordinal) {
            0 -> AppColors.successAccent
            1 -> AppColors.infoAccent
            2 -> AppColors.highlightAccent
            3 -> AppColors.warningAccent
            4 -> AppColors.errorAccent
            else -> throw NoWhenBranchMatchedException()
        }
        UiComponents.card(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F),
            C0.k.b(-1440366191, QualityContent(quality, color, fraction), composer), composer, 54)
    }
    val scope = composer.u()
    if (scope != null) {
        // QualityRestart stores score, changed, 1 and viaTunnel in that order.
        scope.d = QualityRestart(score, changed, 1, viaTunnel)
    }
}

/**
 * Stacks two metric rows in a column with a gap of 8: first primary, then secondary.
 * showTestResults uses this layout while no result is ready.
 */
fun showMetricGroups(primary: List<ResultMetric>, secondary: List<ResultMetric>, composer: u0.o_2, changed: Int) {
    composer.X(-1692266241)
    // dirty holds the primary flag in bits 1–2 and the secondary flag in bits 4–5, and each flag
    // is handed to its own row below.
    val dirty = (if (composer.h(primary)) 4 else 2) or changed or (if (composer.h(secondary)) 32 else 16)
    if ((dirty and 0x13) == 18 && composer.C()) {
        composer.Q()
    } else {
        val spacing = c0.f_2(8f)
        val modifierCompanion = G0.l_2.a
        val columnPolicy = c0.s_2.a(spacing, G0.b_2.G, composer, 6)
        val columnKeyHash = composer.P
        val columnLocals = composer.m()
        val columnModifier = G0.a_2.c(modifierCompanion, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(f1.j_2.f, columnPolicy, composer)
        u0.d_2.W(f1.j_2.e, columnLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != columnKeyHash) {
            X.L_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        u0.d_2.W(f1.j_2.d, columnModifier, composer)
        // The primary row gets its flag unchanged. The secondary row gets (dirty shr 3) and 0xe,
        // which turns 16 into 2 and 32 into 4, so each row sees its own list's flag in its first
        // slot.
        showMetricRow(primary, composer, dirty and 0xe)
        showMetricRow(secondary, composer, (dirty shr 3) and 0xe)
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // PairRestart with 8 keeps both lists and the original changed value.
        scope.d = PairRestart(primary, secondary, changed, 8)
    }
}

/**
 * Draws each metric as a showMetricItem card, side by side in one row with a gap of 8. Every item
 * gets the same modifier built from c0.f0_2.a().e(c_2.b).
 */
fun showMetricRow(list: List<ResultMetric>, composer: u0.o_2, changed: Int) {
    composer.X(-1567422953)
    // The list is probed only when bits 1–2 of changed are both 0. If showMetricGroups passes 4
    // from a true probe, then 4 and 3 is 0, so the row redraws without probing again. If it passes
    // 2, the row can skip. With changed 0, the probe runs as in the other functions.
    if ((((if ((changed and 6) == 0) (if (composer.h(list)) 4 else 2) or changed else changed) and 3) == 2) && composer.C()) {
        composer.Q()
    } else {
        val modifier = androidx.compose.foundation.layout.b_2.e(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F))
        val rowPolicy = c0.d0_2.b(c0.f_2(8f), G0.b_2.D, composer, 6)
        val rowKeyHash = composer.P
        val rowLocals = composer.m()
        val rowModifier = G0.a_2.c(modifier, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(f1.j_2.f, rowPolicy, composer)
        u0.d_2.W(f1.j_2.e, rowLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != rowKeyHash) {
            X.L_2.p(rowKeyHash, composer, rowKeyHash, setKeyHash)
        }
        u0.d_2.W(f1.j_2.d, rowModifier, composer)
        // This group wraps the item loop and is closed by composer.p(false) after it. An empty
        // list leaves an empty row.
        composer.V(920120358)
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            // Passing changed 0 makes showMetricItem probe both of its own arguments.
            showMetricItem(iterator.next(), c0.f0_2.a().e(androidx.compose.foundation.layout.c_2.b), composer, 0)
        }
        composer.p(false)
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // MetricRowRestart with 0 keeps the list and the caller's changed value.
        scope.d = MetricRowRestart(list, changed, 0)
    }
}

/**
 * Draws a single metric as a card on the given modifier, passed through c_2.a with NaN and 104f.
 * The card body gets the metric through CardBodyLambda with 8.
 */
fun showMetricItem(metric: ResultMetric, modifier: G0.o_2, composer: u0.o_2, changed: Int) {
    composer.X(677978011)
    if ((((if (composer.f(metric)) 4 else 2) or changed or (if (composer.f(modifier)) 32 else 16)) and 0x13) == 18 && composer.C()) {
        composer.Q()
    } else {
        UiComponents.card(androidx.compose.foundation.layout.c_2.a(modifier, Float.NaN, 104f),
            C0.k.b(-503313460, CardBodyLambda(8, metric), composer), composer, 48)
    }
    val scope = composer.u()
    if (scope != null) {
        // MetricRestart with 0. showMetricCard stores the same type with 1.
        scope.d = MetricRestart(metric, modifier, changed, 0)
    }
}

/**
 * Builds the primary metrics (download, upload, ping) and the secondary metrics (jitter, packet
 * loss, network) from the state, and then picks one of two layouts depending on isResultReady.
 * expanded and onClick are used only by the ready layout.
 */
fun showTestResults(state: SpeedTestUiState, expanded: Boolean, onClick: Function0<Unit>, composer: u0.o_2, changed: Int) {
    composer.X(1528080282)
    // dirty holds state in bits 1–2, expanded in bits 4–5 and onClick in bits 7–8. The same bit
    // positions are later passed on to showClickableList.
    val dirty = changed or (if (composer.h(state)) 4 else 2) or (if (composer.g(expanded)) 32 else 16) or (if (composer.h(onClick)) 256 else 128)
    if ((dirty and 0x93) == 146 && composer.C()) {
        composer.Q()
    } else {
        // This group covers the building of the primary list and is closed just after that list is
        // formed. The group opened next covers the secondary list.
        composer.V(1648193443)
        val downloadLabel = Localization.text("Download", "تنزيل", "下载",
            "دانلود", "İndirme", composer)
        // Live measurements win; otherwise fall back to the last stored result.
        val liveDownload = state.downloadMbps
        var download: Number? = liveDownload
        var routeLabel: String? = null
        // A live value of 0.0, a negative value or NaN counts as missing, since !(x > 0.0) is also
        // true for NaN.
        if (!(liveDownload > 0.0)) download = null
        val lastResult: SpeedTestResult? = state.lastResult
        // For example, a live 0.0 with a stored download of 93.4 shows the stored value after
        // formatSpeed. With no lastResult the value stays null and is shown as --.
        if (download == null) {
            download = lastResult?.downloadMbps
        }
        composer.V(518601443)
        val downloadText: String? = if (download == null) null else Localization.formatSpeed(download.toDouble(), composer)
        composer.p(false)
        val downloadValue = downloadText ?: "--"
        val downloadPhase: LoadStatus = LoadStatus.DOWNLOAD
        val phase = state.phase
        // The active flag is true only while the phase is exactly DOWNLOAD. Upload and ping below
        // follow the same rule with their own phases.
        val downloadActive = phase == downloadPhase
        val downloadIcon = N5.c_2.b()
        val downloadColor = AppColors.successAccent
        // Ping is drawn in the same successAccent color as download.
        val pingColor = downloadColor
        val downloadMetric = ResultMetric(downloadLabel, downloadValue, "Mbps", downloadActive, downloadIcon, downloadColor, null, 64)
        val uploadLabel = Localization.text("Upload", "رفع", "上传", "آپلود",
            "Yükleme", composer)
        val liveUpload = state.uploadMbps
        var upload: Number? = liveUpload
        // Upload falls back in the same way as download: the live value if positive, otherwise the
        // last stored upload, otherwise --.
        if (!(liveUpload > 0.0)) upload = null
        if (upload == null) {
            upload = lastResult?.uploadMbps
        }
        composer.V(518614019)
        val uploadText: String? = if (upload == null) null else Localization.formatSpeed(upload.toDouble(), composer)
        composer.p(false)
        val uploadValue = uploadText ?: "--"
        val uploadPhase: LoadStatus = LoadStatus.UPLOAD
        val uploadActive = phase == uploadPhase
        val uploadIcon = Q4.u0_2.b()
        val uploadColor = AppColors.highlightAccent
        val uploadMetric = ResultMetric(uploadLabel, uploadValue, "Mbps", uploadActive, uploadIcon, uploadColor, null, 64)
        val pingLabel = Localization.text("Ping", "بينغ", "延迟", "پینگ", "Ping", composer)
        val ping = state.pingMs
        // A positive live ping is truncated, so 23.8 becomes 23. At zero, the stored ping is used
        // only when the phase is none of DOWNLOAD, UPLOAD, COMPLETE or FAILED. In those four
        // phases the live zero is kept, so a zero ping during DOWNLOAD shows 0 rather than --.
        val pingValue: Int? = if (ping > 0.0) ping.toInt()
            else if (phase != downloadPhase && phase != uploadPhase && phase != LoadStatus.COMPLETE && phase != LoadStatus.FAILED) lastResult?.pingMs
            else ping.toInt()
        val pingText = pingValue?.toString() ?: "--"
        val pingActive = phase == LoadStatus.PING
        val pingIcon = a4.a_2.b()
        val primaryMetrics = listOf(downloadMetric, uploadMetric,
            ResultMetric(pingLabel, pingText, "ms", pingActive, pingIcon, pingColor, null, 64))
        composer.p(false)
        composer.V(-390068239)
        val jitterLabel = Localization.text("Jitter", "تذبذب", "抖动", "جیتر",
            "Jitter", composer)
        val jitter = state.jitterMs
        // Jitter uses the same three-way choice as ping: a positive live value, otherwise the
        // stored one outside those four phases, otherwise the truncated live value.
        val jitterValue: Int? = if (jitter > 0.0) jitter.toInt()
            else if (phase != downloadPhase && phase != uploadPhase && phase != LoadStatus.COMPLETE && phase != LoadStatus.FAILED) lastResult?.jitterMs
            else jitter.toInt()
        val jitterText = jitterValue?.toString() ?: "--"
        // The icon vector is built only while app.update.Q_2.a is null, and is then stored there.
        // Later passes reuse that object instead of rebuilding the path.
        var graphicEqIcon = app.update.Q_2.a
        if (graphicEqIcon == null) {
            val builder = T0.e_2("Outlined.GraphicEq", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val black = N0.u_2.b
            val fill = N0.T_2(black)
            val path = T0.g(0)
            path.l(7.0f, 18.0f)
            path.i(2.0f)
            path.j(9.0f, 6.0f)
            path.j(7.0f, 6.0f)
            path.q(12.0f)
            path.e()
            path.l(11.0f, 22.0f)
            path.i(2.0f)
            path.j(13.0f, 2.0f)
            path.i(-2.0f)
            path.q(20.0f)
            path.e()
            path.l(3.0f, 14.0f)
            path.i(2.0f)
            path.q(-4.0f)
            path.j(3.0f, 10.0f)
            path.q(4.0f)
            path.e()
            path.l(15.0f, 18.0f)
            path.i(2.0f)
            path.j(17.0f, 6.0f)
            path.i(-2.0f)
            path.q(12.0f)
            path.e()
            path.l(19.0f, 10.0f)
            path.q(4.0f)
            path.i(2.0f)
            path.q(-4.0f)
            path.i(-2.0f)
            path.e()
            // The collected path nodes are added to the builder with a fill derived from N0.u_2.b.
            // builder.b() then produces the vector that gets cached.
            T0.e_2.a(builder, path.u, fill)
            graphicEqIcon = builder.b()
            app.update.Q_2.a = graphicEqIcon
        }
        val jitterColor = AppColors.textSecondary
        val jitterCaption = Localization.text("Variation", "التذبذب", "波动",
            "نوسان", "Dalgalanma", composer)
        val jitterMetric = ResultMetric(jitterLabel, jitterText, "ms", false, graphicEqIcon, jitterColor, jitterCaption, 8)
        val lossLabel = Localization.text("Packet Loss", "فقدان الحزم",
            "丢包", "از دست رفتن بسته",
            "Paket Kaybı", composer)
        val loss = state.packetLoss
        // Packet loss follows the same rule as ping and jitter and is truncated to a whole number,
        // so 2.7 shows as 2 with the % unit.
        val lossValue: Int? = if (loss > 0.0) loss.toInt()
            else if (phase != downloadPhase && phase != uploadPhase && phase != LoadStatus.COMPLETE && phase != LoadStatus.FAILED) lastResult?.packetLoss
            else loss.toInt()
        val lossText = lossValue?.toString() ?: "--"
        // This is the same build-once caching, with k4.o0.a holding the warning vector.
        var warningIcon = k4.o0.a
        if (warningIcon == null) {
            val builder = T0.e_2("Outlined.Warning", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val black = N0.u_2.b
            val fill = N0.T_2(black)
            val path = T0.g(0)
            path.l(1.0f, 21.0f)
            path.i(22.0f)
            path.j(12.0f, 2.0f)
            path.j(1.0f, 21.0f)
            path.e()
            path.l(13.0f, 18.0f)
            path.i(-2.0f)
            path.q(-2.0f)
            path.i(2.0f)
            path.q(2.0f)
            path.e()
            path.l(13.0f, 14.0f)
            path.i(-2.0f)
            path.q(-4.0f)
            path.i(2.0f)
            path.q(4.0f)
            path.e()
            T0.e_2.a(builder, path.u, fill)
            warningIcon = builder.b()
            k4.o0.a = warningIcon
        }
        val lossColor = AppColors.warningAccent
        val lossCaption = Localization.text("Route stability",
            "استقرار المسار",
            "线路稳定性",
            "پایداری مسیر",
            "Rota kararlılığı", composer)
        val lossMetric = ResultMetric(lossLabel, lossText, "%", false, warningIcon, lossColor, lossCaption, 8)
        val networkLabel = Localization.text("Network", "الشبكة",
            "网络类型", "شبکه", "Ağ", composer)
        // The stored result's networkType wins over the state's. The state's value is used only
        // when lastResult is null or its networkType is null.
        val networkType: String = lastResult?.networkType ?: state.networkType
        val networkText = getNetworkLabel(networkType, composer)
        // This is the same build-once caching, with k4.p0.a holding the network vector.
        var wifiIcon = k4.p0.a
        if (wifiIcon == null) {
            val builder = T0.e_2("Outlined.Wifi", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val black = N0.u_2.b
            val fill = N0.T_2(black)
            val path = T0.g(0)
            path.l(1.0f, 9.0f)
            path.k(2.0f, 2.0f)
            path.g(4.97f, -4.97f, 13.03f, -4.97f, 18.0f, 0.0f)
            path.k(2.0f, -2.0f)
            path.f(16.93f, 2.93f, 7.08f, 2.93f, 1.0f, 9.0f)
            path.e()
            path.l(9.0f, 17.0f)
            path.k(3.0f, 3.0f)
            path.k(3.0f, -3.0f)
            path.g(-1.65f, -1.66f, -4.34f, -1.66f, -6.0f, 0.0f)
            path.e()
            path.l(5.0f, 13.0f)
            path.k(2.0f, 2.0f)
            path.g(2.76f, -2.76f, 7.24f, -2.76f, 10.0f, 0.0f)
            path.k(2.0f, -2.0f)
            path.f(15.14f, 9.14f, 8.87f, 9.14f, 5.0f, 13.0f)
            path.e()
            T0.e_2.a(builder, path.u, fill)
            wifiIcon = builder.b()
            k4.p0.a = wifiIcon
        }
        val networkColor = AppColors.textPrimary
        composer.V(1269908948)
        // The caption is the localized route label when state.route is non-null and that label is
        // non-null. Otherwise the caption is the Direct path text below.
        val route = state.route
        if (route != null) routeLabel = Localization.routeLabel(route, composer)
        composer.p(false)
        val networkCaption = routeLabel ?: Localization.text("Direct path", "مسار مباشر",
            "直连路径", "مسیر مستقیم",
            "Doğrudan yol", composer)
        val networkMetric = ResultMetric(networkLabel, networkText, "", false, wifiIcon, networkColor, networkCaption, 8)
        val secondaryMetrics = listOf(jitterMetric, lossMetric, networkMetric)
        composer.p(false)
        // isResultReady is evaluated once here and decides which layout is drawn.
        val ready = isResultReady(state)
        val spacing = c0.f_2(10f)
        val modifierCompanion = G0.l_2.a
        val columnPolicy = c0.s_2.a(spacing, G0.b_2.G, composer, 6)
        val columnKeyHash = composer.P
        val columnLocals = composer.m()
        val columnModifier = G0.a_2.c(modifierCompanion, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(f1.j_2.f, columnPolicy, composer)
        u0.d_2.W(f1.j_2.e, columnLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != columnKeyHash) {
            X.L_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        u0.d_2.W(f1.j_2.d, columnModifier, composer)
        // In the ready layout, the primary metrics share one card, and the secondary metrics go in
        // the clickable card. dirty and 0x3f0 keeps bits 4–9, which carry the expanded and onClick
        // flags in the positions showClickableList expects. Its list slot is left at 0, so it
        // probes the list itself.
        if (ready) {
            composer.V(1986863524)
            showHistoryItems(primaryMetrics, composer, 0)
            showClickableList(secondaryMetrics, expanded, onClick, composer, dirty and 0x3f0)
            composer.p(false)
        } else {
            // In the other layout, both lists are drawn as rows of separate cards through
            // showMetricGroups, and expanded and onClick are not used.
            composer.V(1987122064)
            showMetricGroups(primaryMetrics, secondaryMetrics, composer, 0)
            composer.p(false)
        }
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // ClickableListRestart with 3 stores the state in the slot where showClickableList stores
        // its list.
        scope.d = ClickableListRestart(state, expanded, onClick, changed, 3)
    }
}

/**
 * Draws a 184-unit gauge: an arc, drawn by GaugeArcDrawer from the animated progress and the
 * color, fills the box behind a centered column. The column shows the formatted speed and a fixed
 * Mbps label.
 */
fun showSpeedGauge(progress: Float, color: Long, speedMbps: Double, composer: u0.o_2, changed: Int) {
    composer.X(1506341410)
    val dirtyBase = changed or (if (composer.c(progress)) 4 else 2) or (if (composer.e(color)) 32 else 16)
    // The speed is probed by comparing it with the value stored on the previous pass. For example,
    // previous 42.0 and current 42.0 give flag 128. Any other value, or no stored Double, stores
    // the new speed through composer.g0 and gives 256.
    val previousSpeed = composer.E()
    val speedFlag: Int
    if (previousSpeed is Double && speedMbps == previousSpeed) {
        speedFlag = 128
    } else {
        composer.g0(speedMbps)
        speedFlag = 256
    }
    // The combined mask uses the same 0x93/146 test as the other three-argument functions:
    // progress 2/4, color 16/32 and speed 128/256.
    val dirty = dirtyBase or speedFlag
    if ((dirty and 0x93) == 146 && composer.C()) {
        composer.Q()
    } else {
        // progress is clamped to 0–1 before it is handed to X.h_2.a. For example, 1.4 becomes 1.0
        // and −0.2 becomes 0.0.
        val animatedProgress = X.h_2.a(progress.coerceIn(0.0f, 1.0f), X.e_2.o(220, 6, null), composer, 3120, 20)
        val modifierCompanion = G0.l_2.a
        val gaugeSize = androidx.compose.foundation.layout.c_2.k(modifierCompanion, 184f)
        val boxPolicy = c0.n_2.e(G0.b_2.y, false)
        val boxKeyHash = composer.P
        val boxLocals = composer.m()
        val boxModifier = G0.a_2.c(gaugeSize, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        val setMeasurePolicy = f1.j_2.f
        u0.d_2.W(setMeasurePolicy, boxPolicy, composer)
        val setLocals = f1.j_2.e
        u0.d_2.W(setLocals, boxLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != boxKeyHash) {
            X.L_2.p(boxKeyHash, composer, boxKeyHash, setKeyHash)
        }
        val setModifier = f1.j_2.d
        u0.d_2.W(setModifier, boxModifier, composer)
        val fillMaxSize: FillElement = androidx.compose.foundation.layout.c_2.c
        composer.V(-337675093)
        // The draw object is rebuilt when the color probe set 32, or when animatedProgress differs
        // from what composer.f last saw. It is also rebuilt when the slot reads back as u0.l_2.a.
        // Otherwise the stored GaugeArcDrawer is reused.
        val invalid = ((dirty and 0x70) == 32) or composer.f(animatedProgress)
        var drawSlot = composer.L()
        if (invalid || drawSlot == u0.l_2.a) {
            drawSlot = GaugeArcDrawer(color, animatedProgress, 1)
            composer.f0(drawSlot)
        }
        val onDraw = drawSlot as J6.b_2
        composer.p(false)
        I5_2.a(6, fillMaxSize, onDraw, composer)
        val centerHorizontally = G0.b_2.H
        val columnPolicy = c0.s_2.a(c0.i_2.c, centerHorizontally, composer, 48)
        val columnKeyHash = composer.P
        val columnLocals = composer.m()
        val columnModifier = G0.a_2.c(modifierCompanion, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, columnPolicy, composer)
        u0.d_2.W(setLocals, columnLocals, composer)
        if (composer.O || composer.L() != columnKeyHash) {
            X.L_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, columnModifier, composer)
        composer.V(-801164123)
        // A speed of zero or less, or NaN, shows a single long dash here, while the metric cards
        // use -- for missing values.
        val speedText = if (speedMbps > 0.0) Localization.formatSpeed(speedMbps, composer) else "—"
        composer.p(false)
        val typography = r0.B1_2.a
        val speedStyle = o1.H_2.a((composer.k(typography) as r0.A1_2).e, 0L, 0L, null, t1.q_2.c, 0L, 0L, null, 16777183)
        r0.v1_2.b(speedText, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, speedStyle, composer, 0, 0, 65530)
        val unitStyle = (composer.k(typography) as r0.A1_2).n
        // The unit text is the fixed string Mbps, not a Localization.text lookup, so it reads the
        // same in every language.
        r0.v1_2.b("Mbps", null, AppColors.textMuted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, unitStyle, composer, 6, 0, 65530)
        composer.p(true)
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // GaugeRestart keeps all three values and the original changed value.
        scope.d = GaugeRestart(progress, color, speedMbps, changed)
    }
}

/**
 * Entry point of the screen. It creates or reuses the view model for the given dependencies, reads
 * its uiState, and builds every section from that state in a single column.
 */
fun showSpeedTestScreen(dependencies: SpeedTestDependencies, modifier: G0.o_2, composer: u0.o_2, changed: Int) {
    composer.X(-1979083575)
    // Only dependencies is probed, and the modifier is not. With changed 0 and no change, the
    // value is 2, and 2 and 0x13 is 2, which is not 18. So the body runs unless the caller has
    // already set bit 4 (16) in changed.
    if (((changed or (if (composer.h(dependencies)) 4 else 2)) and 0x13) == 18 && composer.C()) {
        composer.Q()
    } else {
        composer.V(-906971063)
        val dependenciesChanged = composer.f(dependencies)
        var factorySlot = composer.L()
        val empty = u0.l_2.a
        // The factory is rebuilt only when composer.f reports different dependencies, or when the
        // slot reads back as the empty marker. Otherwise the stored factory is reused.
        if (dependenciesChanged || factorySlot == empty) {
            factorySlot = SpeedTestViewModelFactory(dependencies)
            composer.f0(factorySlot)
        }
        val factory = factorySlot as SpeedTestViewModelFactory
        composer.p(false)
        composer.W(1729797275)
        val owner = o2.b_2.a(composer)
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        // Extras come from the owner when it is an androidx.lifecycle.i_2 instance; otherwise
        // n2.a_2.v is used.
        val extras = if (owner is androidx.lifecycle.i_2) owner.d() else n2.a_2.v
        val viewModelInstance = v7.d_2.a(HomeViewModel::class, owner, null, factory, extras, composer)
        composer.p(false)
        val viewModel = viewModelInstance as HomeViewModel
        // Every section below reads uiState.value again and casts it to SpeedTestUiState, instead
        // of sharing a single snapshot taken here.
        val uiState = u0.d_2.z(viewModel.uiState, composer)
        val lastResult: SpeedTestResult? = (uiState.value as SpeedTestUiState).lastResult
        // fallbackScore stays null unless the score branch further down has to fall back to the
        // stored result's score.
        var fallbackScore: Int? = null
        // The expanded flag is reset whenever a different result arrives.
        val keys = arrayOf<Any?>(lastResult?.id)
        composer.V(-906961728)
        var initSlot = composer.L()
        if (initSlot == empty) {
            // The initializer is created once, when the slot is empty. It is not rebuilt when keys
            // change; only the state built from it is keyed.
            initSlot = ExpandedStateFactory(24)
            composer.f0(initSlot)
        }
        val initializer = initSlot as Function0<*>
        composer.p(false)
        val expandedState = app.update.X_2.c(keys, null, initializer, composer, 3072, 6) as u0.V_2
        // The caller's modifier is extended with c_2.c, a tag string, the AppColors.background
        // color, P5_2 and the AppDimens horizontal, top and bottom paddings, in that order.
        val screenModifier = androidx.compose.foundation.layout.b_2.j(androidx.compose.foundation.layout.b_2.i(P5_2.b(androidx.compose.foundation.a_2.b(androidx.compose.ui.platform.a_2.a(modifier.e(androidx.compose.foundation.layout.c_2.c),
            "elteto.screen.speed"), AppColors.background, N0.L_2.a), P5_2.a(composer)), AppDimens.screenHorizontalPadding, 0.0f, 2), 0.0f, AppDimens.screenTopPadding, 0.0f,
            AppDimens.screenBottomPadding, 5)
        // The gap of 12 spaces both the outer column and the header row.
        val spacing = 12f
        val columnArrangement = c0.f_2(spacing)
        val start = G0.b_2.G
        val columnPolicy = c0.s_2.a(columnArrangement, start, composer, 6)
        val columnKeyHash = composer.P
        val columnLocals = composer.m()
        val columnModifier = G0.a_2.c(screenModifier, composer)
        val nodeFactory = f1.j_2.b
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        val setMeasurePolicy = f1.j_2.f
        u0.d_2.W(setMeasurePolicy, columnPolicy, composer)
        val setLocals = f1.j_2.e
        u0.d_2.W(setLocals, columnLocals, composer)
        val setKeyHash = f1.j_2.g
        if (composer.O || composer.L() != columnKeyHash) {
            X.L_2.p(columnKeyHash, composer, columnKeyHash, setKeyHash)
        }
        val setModifier = f1.j_2.d
        u0.d_2.W(setModifier, columnModifier, composer)
        val modifierCompanion = G0.l_2.a
        val headerFill = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0F)
        val headerPolicy = c0.d0_2.b(c0.f_2(spacing), G0.b_2.E, composer, 54)
        val headerKeyHash = composer.P
        val headerLocals = composer.m()
        val headerModifier = G0.a_2.c(headerFill, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, headerPolicy, composer)
        u0.d_2.W(setLocals, headerLocals, composer)
        if (composer.O || composer.L() != headerKeyHash) {
            X.L_2.p(headerKeyHash, composer, headerKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, headerModifier, composer)
        val titleWeight = c0.f0_2.a()
        val titlePolicy = c0.s_2.a(c0.f_2(4f), start, composer, 6)
        val titleKeyHash = composer.P
        val titleLocals = composer.m()
        val titleModifier = G0.a_2.c(titleWeight, composer)
        composer.Z()
        if (composer.O) {
            composer.l(nodeFactory)
        } else {
            composer.i0()
        }
        u0.d_2.W(setMeasurePolicy, titlePolicy, composer)
        u0.d_2.W(setLocals, titleLocals, composer)
        if (composer.O || composer.L() != titleKeyHash) {
            X.L_2.p(titleKeyHash, composer, titleKeyHash, setKeyHash)
        }
        u0.d_2.W(setModifier, titleModifier, composer)
        // The title and subtitle sit in a column with a gap of 4, inside the header row next to
        // the badge.
        val title = Localization.text("Speed Test", "اختبار السرعة",
            "测速", "تست سرعت", "Hız Testi", composer)
        val typography = r0.B1_2.a
        val titleStyle = (composer.k(typography) as r0.A1_2).e
        r0.v1_2.b(title, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 0, 65530)
        val subtitle = Localization.text("Measure route quality before connecting or while the tunnel is active.",
            "ق\u0650س جودة المسار قبل الاتصال أو أثناء نشاط النفق.",
            "在连接前或隧道激活时测量线路质量。",
            "کیفیت مسیر را قبل از اتصال یا هنگام فعال بودن تونل اندازه\u200cگیری کن.",
            "Bağlanmadan önce veya tünel canlıyken rota kalitesini ölçün.",
            composer)
        val subtitleStyle = (composer.k(typography) as r0.A1_2).l
        r0.v1_2.b(subtitle, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, subtitleStyle, composer, 0, 0, 65530)
        composer.p(true)
        // The header badge gets the uiState holder itself rather than a snapshot, so
        // HeaderBadgeContent reads the state for itself.
        r0.n1_2.a(null, h0.e_2.a(999), AppColors.surface, 0L, 0.0f, 0.0f, H5_2.a(1f, AppColors.border),
            C0.k.b(390417652, HeaderBadgeContent(uiState, 8), composer), composer, 12582912, 57)
        // This closes the header row, so the status card below starts the next item of the outer
        // column.
        composer.p(true)
        showErrorState(uiState.value as SpeedTestUiState, composer, 0)
        composer.V(-612271907)
        // When the state says speed tests are unavailable, a warning card is shown. The button
        // below is still drawn and stays enabled while a test is running.
        if (!(uiState.value as SpeedTestUiState).isAvailable) {
            showMessageCard(Localization.text("Unavailable", "غير متاح", "不可用",
                "در دسترس نیست",
                "Kullanılamıyor", composer),
                Localization.text("Speed measurements are disabled by the current backend config.",
                    "تم تعطيل قياسات السرعة بواسطة إعدادات الخادم الحالية.",
                    "当前后端配置已禁用测速能力。",
                    "اندازه\u200cگیری سرعت توسط پیکربندی فعلی سرور غیرفعال شده است.",
                    "Hız ölçümü mevcut sunucu yapılandırması tarafından devre dışı bırakıldı.",
                    composer), AppColors.warningAccent, composer, 0)
        }
        composer.p(false)
        composer.V(-612250575)
        val currentState = uiState.value as SpeedTestUiState
        // When no result is ready, the status section comes first. In that case the results are
        // drawn below the button, while a ready result places them above it.
        if (!isResultReady(currentState)) {
            showStatusSection(uiState.value as SpeedTestUiState, composer, 0)
        }
        composer.p(false)
        composer.V(-612247272)
        if (isResultReady(uiState.value as SpeedTestUiState)) {
            val readyState = uiState.value as SpeedTestUiState
            val expanded = expandedState.value as Boolean
            composer.V(-612240972)
            // Each of the two result blocks has its own toggle slot, with ExpandToggle built with
            // 0 here and 1 further down. Both toggle the same expandedState.
            val expandedChanged = composer.f(expandedState)
            var toggleSlot = composer.L()
            if (expandedChanged || toggleSlot == empty) {
                toggleSlot = ExpandToggle(expandedState, 0)
                composer.f0(toggleSlot)
            }
            val onToggle = toggleSlot as Function0<Unit>
            composer.p(false)
            showTestResults(readyState, expanded, onToggle, composer, 0)
        }
        composer.p(false)
        val buttonLabel: String
        // The button label follows this order: a running test shows Stop Test, a ready result
        // shows Test Again, and anything else shows Start Speed Test. isResultReady is false while
        // running, so the first two cases never overlap.
        if ((uiState.value as SpeedTestUiState).isRunning) {
            composer.V(-1799446473)
            buttonLabel = Localization.text("Stop Test", "أوقف الاختبار",
                "停止测速", "توقف تست", "Testi Durdur", composer)
            composer.p(false)
        } else if (isResultReady(uiState.value as SpeedTestUiState)) {
            composer.V(-1799285645)
            buttonLabel = Localization.text("Test Again", "أعد الاختبار",
                "再次测速", "تست دوباره",
                "Tekrar Test Et", composer)
            composer.p(false)
        } else {
            composer.V(-1799163040)
            buttonLabel = Localization.text("Start Speed Test",
                "ابدأ اختبار السرعة",
                "开始测速",
                "شروع تست سرعت",
                "Hız Testini Başlat", composer)
            composer.p(false)
        }
        composer.V(-612221844)
        val viewModelChanged = composer.h(viewModel)
        var runSlot = composer.L()
        // The runTest reference is rebuilt only when viewModel changes or the slot is empty. The
        // same reference then serves as the button action in every label state.
        if (viewModelChanged || runSlot == empty) {
            val runTest = ViewModelMethodRef(0, viewModel, HomeViewModel::class.java, "runTest", "runTest()V", 0, 21)
            composer.f0(runTest)
            runSlot = runTest
        }
        val runAction = runSlot as P6.e_2
        composer.p(false)
        // The button is enabled when tests are available or one is running. It therefore stays
        // enabled while isRunning is true, even if isAvailable is false.
        val buttonEnabled = (uiState.value as SpeedTestUiState).isAvailable || (uiState.value as SpeedTestUiState).isRunning
        val buttonModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0F)
        UiComponents.primaryButton(buttonLabel, runAction as Function0<Unit>, buttonModifier, buttonEnabled, null, composer, 384, 16)
        val errorMessage = (uiState.value as SpeedTestUiState).errorMessage
        composer.V(-612216090)
        // A non-null errorMessage is shown in its own card in errorAccent, under the Test Failed
        // title.
        if (errorMessage != null) {
            showMessageCard(Localization.text("Test Failed", "فشل الاختبار",
                "测试失败",
                "تست ناموفق بود",
                "Test Başarısız", composer), errorMessage, AppColors.errorAccent, composer, 0)
        }
        composer.p(false)
        composer.V(-612207175)
        // This is the non-ready placement of the results, below the button and any error card. It
        // is the same call as the ready branch above it, with its own toggle slot.
        if (!isResultReady(uiState.value as SpeedTestUiState)) {
            val pendingState = uiState.value as SpeedTestUiState
            val expanded = expandedState.value as Boolean
            composer.V(-612200844)
            val expandedChanged = composer.f(expandedState)
            var toggleSlot = composer.L()
            if (expandedChanged || toggleSlot == empty) {
                toggleSlot = ExpandToggle(expandedState, 1)
                composer.f0(toggleSlot)
            }
            val onToggle = toggleSlot as Function0<Unit>
            composer.p(false)
            showTestResults(pendingState, expanded, onToggle, composer, 0)
        }
        composer.p(false)
        val result = (uiState.value as SpeedTestUiState).lastResult
        composer.V(-612196907)
        if (result != null) {
            val resultState = uiState.value as SpeedTestUiState
            // A positive live score wins over the stored one.
            val liveScore = resultState.qualityScore
            var scoreCandidate: Int? = liveScore
            // A live score of zero or less counts as missing. For example, a live 0 with a stored
            // score of 81 gives 81, and when no stored score is found the score is 0.
            if (liveScore <= 0) {
                scoreCandidate = null
            }
            val score: Int
            if (scoreCandidate != null) {
                score = scoreCandidate
            } else {
                val storedResult = resultState.lastResult
                if (storedResult != null) {
                    fallbackScore = storedResult.qualityScore
                }
                score = fallbackScore ?: 0
            }
            // viaTunnel comes from the stored result, while the score may be the live one.
            // showResultDetails then receives the current state together with that same stored
            // result.
            showProgressBar(score, 0, composer, result.viaTunnel)
            showResultDetails(uiState.value as SpeedTestUiState, result, composer, 0)
            val privacyCheck = (uiState.value as SpeedTestUiState).privacyCheck
            composer.V(-612187059)
            // Route details need both the stored result and a privacy check, so they never appear
            // before the first result exists.
            if (privacyCheck != null) {
                showRouteDetails(uiState.value as SpeedTestUiState, privacyCheck, result, composer, 0)
            }
            composer.p(false)
        }
        composer.p(false)
        composer.V(-612179779)
        // The history section is skipped entirely when the history list is empty.
        if (!(uiState.value as SpeedTestUiState).history.isEmpty()) {
            showRecentHistory((uiState.value as SpeedTestUiState).history, composer, 0)
        }
        composer.p(false)
        composer.p(true)
    }
    val scope = composer.u()
    if (scope != null) {
        // PairRestart with 9 keeps dependencies and modifier.
        scope.d = PairRestart(dependencies, modifier, changed, 9)
    }
}

/**
 * Draws a titled message in a full-width card through MessageCardContent, using the given color.
 * The screen uses it for the unavailable warning and for the test failure message.
 */
fun showMessageCard(title: String, message: String, color: Long, composer: u0.o_2, changed: Int) {
    composer.X(-1219294423)
    // The color is probed with composer.e into the third slot (128/256). The skip test is the same
    // 0x93/146 comparison as in showClickableList.
    if ((((if (composer.f(title)) 4 else 2) or changed or (if (composer.f(message)) 32 else 16) or (if (composer.e(color)) 256 else 128)) and 0x93) == 146 && composer.C()) {
        composer.Q()
    } else {
        UiComponents.card(androidx.compose.foundation.layout.c_2.d(G0.l_2.a, 1.0F),
            C0.k.b(-355616678, MessageCardContent(title, color, message), composer), composer, 54)
    }
    val scope = composer.u()
    if (scope != null) {
        // The MessageCardRestart argument order is changed, 1, color, title, message, which
        // differs from this function's own parameter order.
        scope.d = MessageCardRestart(changed, 1, color, title, message)
    }
}

/**
 * Builds a one-line description from an IP lookup. Up to two parts are joined with a middle dot:
 * the first is the city and country name joined by a comma, the second is the organization. It
 * returns null when there is no info or nothing usable.
 */
fun formatDetails(info: SpeedTestIpInfo?, composer: u0.o_2): String? {
    composer.V(-423493366)
    // The early return closes the group opened at the top with composer.p(false), so every path
    // leaves that group balanced.
    if (info == null) {
        composer.p(false)
        return null
    }
    val parts = buildList<String> {
        var city: String? = info.city
        // A blank city is treated like a missing one, and so is a blank country code below.
        if (city == null || city.isBlank()) city = null
        var countryCode: String? = info.countryCode
        if (countryCode == null || countryCode.isBlank()) countryCode = null
        composer.V(1916366318)
        val countryName: String? = if (countryCode == null) null else {
            composer.V(1596713852)
            val locale = Localization.currentLocale(composer)
            composer.V(1805992089)
            var fallbackSlot = composer.L()
            // The RegionNameFallback is created once, when its slot is empty, and is reused on
            // later passes. The locale is read fresh each time.
            if (fallbackSlot == u0.l_2.a) {
                fallbackSlot = RegionNameFallback(29)
                composer.f0(fallbackSlot)
            }
            val nameFallback = fallbackSlot as J6.b_2
            composer.p(false)
            val region = RegionDisplay.resolve(countryCode, locale, nameFallback)
            composer.p(false)
            region.displayName
        }
        composer.p(false)
        // listOfNotNull drops the missing city or country name. With both missing, the join
        // produces nothing, isBlank rejects it and no location part is added.
        val location = listOfNotNull(city, countryName).joinToString(", ")
        if (!location.isBlank()) add(location)
        var organization: String? = info.organization
        if (organization != null) {
            // A blank organization is dropped, so only non-blank organizations become a part.
            if (organization.isBlank()) organization = null
            if (organization != null) add(organization)
        }
    }
    // For example, a location part plus an organization part gives location · organization. A
    // location alone is returned as it is. No parts at all gives null.
    val details = if (parts.isEmpty()) null else parts.joinToString(" · ")
    composer.p(false)
    return details
}

/**
 * Maps a load phase to a color by its ordinal (0 through 6). Reordering LoadStatus changes which
 * phase gets which color, and any ordinal above 6 throws NoWhenBranchMatchedException.
 */
fun getStatusColor(phase: LoadStatus): Long {
    return when (phase.ordinal) {
        0 -> AppColors.textMuted
        1 -> AppColors.highlightAccent
        2 -> AppColors.warningAccent
        3 -> AppColors.infoAccent
        4 -> AppColors.neutralAccent
        5 -> AppColors.successAccent
        6 -> AppColors.errorAccent
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Turns a network type string into a localized label. The input is lowercased with Locale.ROOT
 * first, so WIFI and WiFi both match wifi, while a spelling such as wi-fi falls through to
 * Unknown.
 */
fun getNetworkLabel(networkType: String, composer: u0.o_2): String {
    composer.V(1307196481)
    val normalized = networkType.lowercase(Locale.ROOT)
    val label: String
    // Each branch wraps its lookup in its own group, and the final composer.p(false) closes the
    // group opened at the start of the function.
    when (normalized) {
        "ethernet" -> {
            composer.V(493561213)
            label = Localization.text("Ethernet", "إيثرنت", "以太网",
                "اترنت", "Ethernet", composer)
            composer.p(false)
        }
        "cellular" -> {
            composer.V(493558490)
            label = Localization.text("Cellular", "خلوي", "蜂窝", "سلولی",
                "Hücresel", composer)
            composer.p(false)
        }
        "wifi" -> {
            composer.V(493555987)
            label = Localization.text("WiFi", "WiFi", "WiFi", "WiFi", "WiFi", composer)
            composer.p(false)
        }
        "other" -> {
            composer.V(493563923)
            label = Localization.text("Other", "أخرى", "其他", "سایر", "Diğer", composer)
            composer.p(false)
        }
        else -> {
            composer.V(493566241)
            label = Localization.text("Unknown", "غير معروف", "未知",
                "نامشخص", "Bilinmiyor", composer)
            composer.p(false)
        }
    }
    composer.p(false)
    return label
}

/**
 * A result is ready only when no test is running, the phase is not FAILED and a lastResult exists.
 * For example, a failed run that still has an older stored result gives false, so the screen shows
 * the status section and the not-ready layout.
 */
fun isResultReady(state: SpeedTestUiState): Boolean {
    if (!state.isRunning) {
        val failed = LoadStatus.FAILED
        if (state.phase != failed && state.lastResult != null) {
            return true
        }
    }
    return false
}
