/*
 * Renders one of four Compose bodies from values captured at construction: a managed-device list
 * with a refresh button, a connection-issue panel, a network-notice panel with code-dependent
 * buttons, or a padded content frame. Each constructor fixes mode, and invoke switches on it,
 * casting p2 to the composer and p3 to the changed-flags int before reading the stored fields as
 * the types that body expects. Click callbacks come from composer.L and are only rebuilt, then
 * handed to composer.f0, when an input reports a change or L returns the u0.l_2.a object. Fields
 * are not checked at construction, so a mode paired with mismatched values fails with
 * ClassCastException inside invoke.
 */
package app.session2

import android.content.Context
import app.callbacks.ActionCallbackFactory2
import app.main.NoticeKt
import app.main.PrimaryButtons
import app.model.ManagedDevice
import app.theme.TextColors
import app.main.UiComponents

/**
 * Composable body shared by several screens; [mode] selects which body runs
 * and how the captured values are read.
 */
class ComposableBlock : (Any?, Any?, Any?) -> Any? {
    /**
     * Selects the body in invoke: 1 and 2 come from the typed constructors, 0 and other values
     * only from the generic one, and every value except 0, 1 and 2 falls to the padded-content
     * branch.
     */
    val mode: Int
    val subject: Any?
    val secondary: Any?
    val primaryAction: Function<*>
    /**
     * Read as the current device id in mode 0, as the body text in mode 1, and as the first
     * content block in the last branch.
     */
    val extra: Any?
    val finalAction: Function<*>

    /**
     * Only constructor taking a Context; it fixes mode 2 and gives every field the type the notice
     * panel casts to.
     */
    constructor(
        subject: NetworkNotice,
        secondary: Context,
        primaryAction: () -> Any?,
        extra: String,
        finalAction: () -> Any?,
    ) {
        mode = 2
        this.subject = subject
        this.secondary = secondary
        this.primaryAction = primaryAction
        this.extra = extra
        this.finalAction = finalAction
    }

    /**
     * Generic constructor for mode 0 and any other mode; its parameter order puts extra second and
     * secondary fourth, which differs from the field order, so check argument positions when
     * calling it.
     */
    constructor(
        subject: Any?,
        extra: Any?,
        primaryAction: Function<*>,
        secondary: Function<*>,
        finalAction: Function<*>,
        mode: Int,
    ) {
        this.mode = mode
        this.subject = subject
        this.extra = extra
        this.primaryAction = primaryAction
        this.secondary = secondary
        this.finalAction = finalAction
    }

    /**
     * Fixes mode 1; the three lambdas become the watch-ad, plan-details and server-picker actions,
     * in that order, when the panel shows its actions.
     */
    constructor(
        extra: String,
        subject: AccountState,
        primaryAction: () -> Any?,
        secondary: () -> Any?,
        finalAction: () -> Any?,
    ) {
        mode = 1
        this.extra = extra
        this.subject = subject
        this.primaryAction = primaryAction
        this.secondary = secondary
        this.finalAction = finalAction
    }

    /**
     * Always returns Unit; p1 is read only by mode 2, as the scope, and by the last branch, as
     * inner padding.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (mode) {
            0 -> {
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                // Bits 0 and 4 of changed are masked: changed = 16 gives 16 and, if composer.C()
                // is true, only composer.Q() runs; changed = 17 gives 17, so the body always runs.
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    val devices = subject as List<*>
                    val empty = devices.isEmpty()
                    val baseModifier = G0.l_2.a
                    val currentDeviceId = extra as String?
                    if (empty) {
                        composer.V(2045460023)
                        val message = LocalizedStrings.localized(
                            en = "No server-side devices reported for this account yet.",
                            ar = "لا توجد أجهزة من جهة الخادم لهذا الحساب حتى الآن.",
                            zh = "此账户暂未返回服务器端设备。",
                            fa = "هنوز هیچ دستگاه سمت سروری برای این حساب گزارش نشده است.",
                            tr = "Bu hesap için henüz sunucu tarafı cihaz bildirilmedi.",
                            composer = composer,
                        )
                        val messageModifier = androidx.compose.foundation.layout.b_2.i(baseModifier, 0.0f, 14, 1)
                        val style = (composer.k(r0.B1_2.a) as r0.A1_2).k
                        r0.v1_2.b(
                            message, messageModifier, TextColors.muted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                            style, composer, 48, 0, 65528,
                        )
                        composer.p(false)
                    } else {
                        composer.V(2046073730)
                        devices.forEachIndexed { index, item ->
                            val device = item as ManagedDevice
                            composer.V(1867119655)
                            // A divider goes before every row except the first, so n devices get n
                            // - 1 dividers.
                            if (index > 0) {
                                DeviceRows.divider(0, composer)
                            }
                            composer.p(false)
                            // Plain equality on ids: with currentDeviceId null, no device is
                            // marked current unless its own id is also null.
                            val isCurrent = currentDeviceId == device.id
                            composer.V(2043525779)
                            val onSelect = secondary as (ManagedDevice) -> Unit
                            val selectChanged = composer.f(onSelect) or composer.h(device)
                            var selectCallback = composer.L()
                            val emptySlot = u0.l_2.a
                            // A new ActionCallbackFactory with tag 0 is built when composer.f on
                            // the lambda or composer.h on the device returns true, or when L
                            // returns the u0.l_2.a object; otherwise the stored value is reused.
                            // Boolean or does not short-circuit, so both f and h are called every
                            // time.
                            if (selectChanged || selectCallback === emptySlot) {
                                selectCallback = ActionCallbackFactory(onSelect, device, 0)
                                composer.f0(selectCallback)
                            }
                            val onSelectDevice = selectCallback as () -> Unit
                            composer.p(false)
                            composer.V(2043527475)
                            val onRemove = finalAction as (ManagedDevice) -> Unit
                            val removeChanged = composer.f(onRemove) or composer.h(device)
                            var removeCallback = composer.L()
                            // Same rule as the select callback, built from the remove lambda with
                            // tag 1, so a change to one lambda does not rebuild the other
                            // callback.
                            if (removeChanged || removeCallback === emptySlot) {
                                removeCallback = ActionCallbackFactory(onRemove, device, 1)
                                composer.f0(removeCallback)
                            }
                            val onRemoveDevice = removeCallback as () -> Unit
                            composer.p(false)
                            DeviceRows.deviceRow(device, isCurrent, onSelectDevice, onRemoveDevice, composer, 0)
                        }
                        composer.p(false)
                    }

                    val refreshLabel = LocalizedStrings.localized(
                        "Refresh Devices",
                        "تحديث الأجهزة",
                        "刷新设备",
                        "نوسازی دستگاه\u200cها",
                        "Cihazları Yenile",
                        composer,
                    )
                    // Taken from extra, not from the list, so an empty list with a known device id
                    // still passes false here.
                    val noCurrentDevice = currentDeviceId == null
                    PrimaryButtons.actionButton(
                        384,
                        0,
                        androidx.compose.foundation.layout.b_2.i(
                            androidx.compose.foundation.layout.c_2.d(baseModifier, 1.0f),
                            0.0f,
                            14,
                            1,
                        ),
                        refreshLabel,
                        primaryAction as () -> Unit,
                        composer,
                        noCurrentDevice,
                    )
                }
            }

            // Connection-issue panel: title, then extra as the body, then the account status
            // message, then the optional action group.
            1 -> {
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.C()) {
                    composer.Q()
                } else {
                    val title = LocalizedStrings.localized(
                        en = "Connection Issue",
                        ar = "مشكلة في الاتصال",
                        zh = "连接问题",
                        fa = "مشکل اتصال",
                        tr = "Bağlantı Sorunu",
                        composer = composer,
                    )
                    val typographyLocal = r0.B1_2.a
                    val titleStyle = (composer.k(typographyLocal) as r0.A1_2).h
                    r0.v1_2.b(
                        title, null, TextColors.alert, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        titleStyle, composer, 0, 0, 65530,
                    )
                    val bodyStyle = (composer.k(typographyLocal) as r0.A1_2).k
                    val mutedColor = TextColors.muted
                    r0.v1_2.b(
                        extra as String, null, mutedColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        bodyStyle, composer, 0, 0, 65530,
                    )
                    val state = subject as AccountState
                    UiComponents.optionalMessage(state.statusMessage, null, null, composer, 0, 6)
                    // A missing reward controller leaves adAvailableFlow null, so no flow is
                    // collected and adAvailable stays false.
                    val rewardController = composer.k(ComposerKeyRewards.local) as RewardController?
                    val adAvailableFlow = if (rewardController != null) rewardController.adAvailable else null
                    composer.V(-1047285646)
                    val adAvailableState =
                        if (adAvailableFlow != null) u0.d_2.z(adAvailableFlow, composer) else null
                    composer.p(false)
                    val adAvailable = adAvailableState != null && adAvailableState.value as Boolean
                    // Either source shows the actions: showActions false with an ad available
                    // still shows them, while showActions false and no reward controller hides
                    // them.
                    if (state.showActions || adAvailable) {
                        val onWatchAd = primaryAction as () -> Unit
                        val onViewPlanDetails = secondary as () -> Unit
                        val onShowServerPicker = finalAction as () -> Unit
                        c0.G_2.a(
                            null, null, null, 0, 0, null,
                            C0.k.b(
                                58069923,
                                ConnectionIssueActions(state, onWatchAd, onViewPlanDetails, onShowServerPicker, 4),
                                composer,
                            ),
                            composer,
                            1572864,
                            63,
                        )
                    }
                }
            }

            // Network-notice panel; which buttons appear depends on notice.code and hasAction, and
            // the dismiss button is always last.
            2 -> {
                val scope = p1 as c0.N_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                // If bits 1 and 2 of changed are clear, the scope's state is folded in: 4 when
                // composer.f(scope) is true, else 2. For changed = 0 this gives 4 or 2, and the
                // later (dirty and 0xe) == 4 test is true only for 4.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.f(scope)) 4 else 2) else changed

                // Mask 0x13 also covers bit 1 set by the folding above: dirty = 18 gives 18 and
                // may skip, while dirty = 20 gives 16 and runs the body.
                if ((dirty and 0x13) == 18 && composer.C()) {
                    composer.Q()
                } else {
                    composer.V(1105908700)
                    // N1, N2 and V2 get a settings button, T1 gets a date-settings button, and N2
                    // also gets a portal button. So N2 with hasAction shows settings, portal,
                    // action and dismiss, while V2 shows settings and dismiss but never the action
                    // button.
                    val settingsCodes = setOf("N1", "N2", "V2")
                    val notice = subject as NetworkNotice
                    val code = notice.code
                    val opensSettings = settingsCodes.contains(code)
                    val emptySlot = u0.l_2.a
                    val baseModifier = G0.l_2.a
                    val context = secondary as Context
                    if (opensSettings) {
                        composer.V(1105911176)
                        // Rebuilt when the scope bits equal 4 or composer.h reports a new context;
                        // the third argument 16 differs from the 17 and 18 used by the
                        // date-settings and portal buttons.
                        val invalid = ((dirty and 0xe) == 4) or composer.h(context)
                        var callback = composer.L()
                        if (invalid || callback === emptySlot) {
                            callback = ActionCallbackFactory2(scope, context, 16)
                            composer.f0(callback)
                        }
                        val onOpenSettings = callback as () -> Unit
                        composer.p(false)
                        r0.W_2.g(
                            onOpenSettings,
                            androidx.compose.ui.platform.a_2.a(baseModifier, "elteto.network.settings"),
                            false,
                            null,
                            null,
                            null,
                            InnerLambdas.settingsContent,
                            composer,
                            805306416,
                            508,
                        )
                    }
                    // Closes the V call made before the settings check, so it runs whether or not
                    // the button was shown; each V in this body is matched by exactly one p(false)
                    // on every path.
                    composer.p(false)
                    composer.V(1105923305)
                    // T1 is not in settingsCodes, so it gets only this date-settings button plus
                    // the shared action and dismiss buttons.
                    if (code == "T1") {
                        composer.V(1105925100)
                        val scopeChanged = (dirty and 0xe) == 4
                        // Same invalidation rule as the settings button with operands swapped;
                        // both are evaluated since or does not short-circuit.
                        val invalid = composer.h(context) or scopeChanged
                        var callback = composer.L()
                        if (invalid || callback === emptySlot) {
                            callback = ActionCallbackFactory2(scope, context, 17)
                            composer.f0(callback)
                        }

                        val onOpenDateSettings = callback as () -> Unit
                        composer.p(false)
                        r0.W_2.g(
                            onOpenDateSettings,
                            androidx.compose.ui.platform.a_2.a(baseModifier, "elteto.network.date_settings"),
                            false,
                            null,
                            null,
                            null,
                            InnerLambdas.dateSettingsContent,
                            composer,
                            805306416,
                            508,
                        )
                    }
                    composer.p(false)
                    composer.V(1105941252)
                    // N2 reaches this block after already getting the settings button, making it
                    // the only code with two fixed buttons.
                    if (code == "N2") {
                        composer.V(1105943109)
                        val invalid = ((dirty and 0xe) == 4) or composer.h(context)
                        var callback = composer.L()
                        if (invalid || callback === emptySlot) {
                            callback = ActionCallbackFactory2(scope, context, 18)
                            composer.f0(callback)
                        }

                        val onOpenPortal = callback as () -> Unit
                        composer.p(false)
                        r0.W_2.g(
                            onOpenPortal,
                            androidx.compose.ui.platform.a_2.a(baseModifier, "elteto.network.portal"),
                            false,
                            null,
                            null,
                            null,
                            InnerLambdas.portalContent,
                            composer,
                            805306416,
                            508,
                        )
                    }
                    composer.p(false)
                    composer.V(1105958059)
                    // Here extra supplies the modifier string that the other buttons take as a
                    // fixed "elteto.network.*" name.
                    if (notice.hasAction && code != "V2") {
                        val actionModifier = androidx.compose.ui.platform.a_2.a(baseModifier, extra as String)
                        // Unlike the fixed buttons, this content is built per notice through
                        // NoticeActionContent, and the click goes straight to primaryAction
                        // without a callback rebuilt through composer.L.
                        val actionContent = C0.k.b(750968003, NoticeActionContent(4, notice), composer)
                        r0.W_2.g(
                            primaryAction as () -> Unit,
                            actionModifier,
                            false,
                            null,
                            null,
                            null,
                            actionContent,
                            composer,
                            805306368,
                            508,
                        )
                    }
                    composer.p(false)
                    // Detail message, spacer and dismiss are emitted for every code, including
                    // codes that match none of the checks above.
                    UiComponents.optionalMessage(notice.detailMessage, null, null, composer, 0, 6)
                    NoticeKt.spacer(0, composer)
                    val dismissModifier = androidx.compose.ui.platform.a_2.a(baseModifier, "elteto.network.dismiss")
                    val dismissContent = InnerLambdas.dismissContent
                    r0.W_2.g(
                        finalAction as () -> Unit,
                        dismissModifier,
                        false,
                        null,
                        null,
                        null,
                        dismissContent,
                        composer,
                        805306416,
                        508,
                    )
                }
            }

            else -> {
                // Padded content frame: inner padding from p1 is applied to the base modifier, and
                // the ScreenModel plus four content blocks are passed to SessionUtils with tag 4
                // inside r0.n1_2.a.
                val innerPadding = p1 as c0.Z_2
                val composer = p2 as u0.o_2
                val changed = (p3 as Number).toInt()
                // Same flag folding as the notice panel, with the padding value in place of the
                // scope.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.f(innerPadding)) 4 else 2) else changed

                if ((dirty and 0x13) == 18 && composer.C()) {
                    composer.Q()
                } else {
                    val contentModifier = androidx.compose.foundation.layout.b_2.f(
                        androidx.compose.foundation.layout.c_2.c,
                        innerPadding,
                    )
                    val firstContent = extra as C0.e_2
                    val secondContent = primaryAction as C0.e_2
                    val thirdContent = secondary as C0.e_2
                    val fourthContent = finalAction as C0.e_2
                    val model = subject as ScreenModel
                    r0.n1_2.a(
                        contentModifier,
                        null,
                        0L,
                        0L,
                        0.0f,
                        0.0f,
                        null,
                        C0.k.b(
                            1732253972,
                            SessionUtils(model, firstContent, secondContent, thirdContent, fourthContent, 4),
                            composer,
                        ),
                        composer,
                        12582912,
                        126,
                    )
                }
            }
        }
        // Every mode, including the skip path, returns Unit.
        return Unit
    }
}
