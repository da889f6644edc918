/*
 * Renders one of five Compose bodies, chosen by mode, each time the composer calls invoke with a
 * scope, a Composer and changed flags. Mode 0 builds a settings card with auto-reconnect,
 * always-on and protocol rows. Mode 1 builds the premium sheet: a header with a title, subtitle
 * and optional dismiss button, then injected content and an optional free-servers button. Mode 2
 * builds a privacy consent card, mode 3 a connection-update card, and any other mode an
 * auto-select action row. The four Any? fields mean different things in each mode and are cast
 * only at render time, so whoever constructs an instance must pass the types the chosen mode
 * expects. Each body wraps conditional parts in replace groups and keeps click lambdas in
 * remembered slots, rebuilding them only when their keys change.
 */
package app.session2

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.model.VpnState

// One class serves several composable bodies; mode picks which one runs.
class ScreenContent(
    val callback: Any?,
    val context: Any?,
    val state: Any?,
    val extra: Any?,
    val mode: Int,
) : ComposableContent {

    /**
     * Builds the mode 2 consent body, whose branch reads state and extra as the two consent
     * ComposeStates, callback as the accept action and context as the Android Context. The
     * parameter names do not match the fields: payload goes into state, the state parameter goes
     * into extra, and extra goes into callback. The accept lambda receives them in the order
     * callback, state, extra.
     */
    constructor(payload: ComposeState, state: ComposeState, extra: Function0<Unit>?, context: Context?) : this(
        mode = 2,
        callback = extra,
        context = context,
        state = payload,
        extra = state,
    )

    /**
     * Receives the scope in p1, the Composer in p2 and the changed flags in p3. It always returns
     * Unit unless a cast fails or the premium sheet meets an unknown reason ordinal. Nothing is
     * cached between calls except what the composer keeps in remembered slots and node groups.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Sentinel that rememberedValue returns for a slot that has never been written. Each
        // remember block below compares against it to detect the first composition.
        val empty = Composer.Empty
        // Both casts run before any mode is chosen, so a p2 that is not a Composer or a p3 that is
        // not a Number throws ClassCastException, whatever the mode is.
        val composer = p2 as Composer
        val flags = (p3 as Number).toInt()
        // Each branch casts the same four fields to its own types. For example, context is a
        // Context in modes 0 and 2, a PremiumSheetState in mode 1, a String in mode 3 and a click
        // callback in the default branch.
        when (mode) {
            // Settings card. callback must be an AccountOwner, context a Context, state a
            // ComposeState whose value is an AccountState, and extra a ComposeState handed to the
            // protocol action.
            0 -> {
                val scope = p1 as CardScope
                // Skips only when the masked flags equal 16 and the composer allows skipping. For
                // example, flags 16 give 16 and 0x11 = 16, so the body is skipped, while flags 17
                // give 17, so the whole card is rebuilt.
                if ((flags and 0x11) == 16 && composer.skipping) {
                    // Leaves every slot and node from the previous composition in place and jumps
                    // to the end of this group.
                    composer.skipToGroupEnd()
                } else {
                    val reconnectIcon = ReconnectIcon.get()
                    // All five variants go to provideLanguage together with the composer, and
                    // provideLanguage resolves the text that is shown. Every label in this class
                    // is produced the same way.
                    val reconnectTitle = LocalizedStrings.provideLanguage(
                        "Auto Reconnect",
                        "إعادة الاتصال التلقائي",
                        "自动重连",
                        "اتصال مجدد خودکار",
                        "Otomatik Yeniden Bağlan",
                        composer,
                    )
                    val reconnectBody = LocalizedStrings.provideLanguage(
                        "Retry the tunnel when the network comes back.",
                        "أعد محاولة النفق عند عودة الشبكة.",
                        "网络恢复时重试隧道连接。",
                        "وقتی شبکه برمی‌گردد دوباره تونل را امتحان کن.",
                        "Ağ geri geldiğinde tüneli yeniden dene.",
                        composer,
                    )
                    // A cast failure here happens during composition. This state object is cast
                    // again at each later read rather than being stored as an AccountState.
                    val settingsState = state as ComposeState
                    // Read once for the switch, so the row shows whatever AccountState reports on
                    // this pass. The row keeps no local copy of the toggle here.
                    val autoReconnect = (settingsState.value as AccountState).autoReconnectEnabled
                    // The replace group gives the remembered toggle lambda its own slot region, so
                    // its position in the slot table does not depend on what surrounds it.
                    composer.startReplaceGroup(-1576378169)
                    val owner = callback as AccountOwner
                    // changedInstance compares by identity, so a new AccountOwner object rebuilds
                    // the lambda, while the same owner keeps the cached one even if its contents
                    // changed.
                    val ownerChanged = composer.changedInstance(owner)
                    var onToggle = composer.rememberedValue()
                    // Rebuilds on first composition, when the slot holds the empty sentinel, or
                    // when the owner instance differs. Otherwise the previously stored function is
                    // reused, so the switch receives a stable callback.
                    if (ownerChanged || onToggle === empty) {
                        // A bound reference to this owner. Toggling the switch calls
                        // setAutoReconnectEnabled with the new Boolean directly on the owner that
                        // was current when the lambda was cached.
                        onToggle = owner::setAutoReconnectEnabled
                        composer.updateRememberedValue(onToggle)
                    }
                    // Closes the group opened before the remember block. Every startReplaceGroup
                    // in this method is matched by one end(false) on every path.
                    composer.end(false)
                    // The unchecked cast to (Boolean) -> Unit is not verified at runtime here. A
                    // wrong function type would fail only when the switch invokes it.
                    SwitchRow(
                        null,
                        reconnectIcon,
                        reconnectTitle,
                        reconnectBody,
                        autoReconnect,
                        false,
                        onToggle as (Boolean) -> Unit,
                        composer,
                        0,
                        33,
                    )
                    TemplatePickerPreview(0, composer)
                    val alwaysOnIcon = AlwaysOnIcon.get()
                    val alwaysOnTitle = LocalizedStrings.provideLanguage(
                        "Always-on VPN",
                        "VPN دائم التشغيل",
                        "始终开启 VPN",
                        "VPN همیشه‌روشن",
                        "Her Zaman Açık VPN",
                        composer,
                    )
                    val alwaysOnBody: String
                    // The body text depends on whether vpnState is currently VpnState.Connected.
                    // Any other state, including not yet connected, takes the else branch with the
                    // connect-first wording.
                    if ((settingsState.value as AccountState).vpnState is VpnState.Connected) {
                        // Each branch opens a group with its own key, so switching between
                        // connected and not-connected text swaps one group for the other instead
                        // of reusing slots that belonged to the other branch.
                        composer.startReplaceGroup(-1622679981)
                        alwaysOnBody = LocalizedStrings.provideLanguage(
                            "Open Android VPN settings to keep Pekpik available after the app exits or the phone restarts.",
                            "افتح إعدادات VPN في Android للحفاظ على Pekpik متاحًا بعد إغلاق التطبيق أو إعادة تشغيل الهاتف.",
                            "打开 Android VPN 设置，让 Pekpik 在应用退出或手机重启后继续可用。",
                            "تنظیمات VPN اندروید را باز کن تا Pekpik بعد از بستن برنامه یا ری‌استارت گوشی هم در دسترس بماند.",
                            "Uygulama kapandıktan veya telefon yeniden başladıktan sonra Pekpik'i hazır tutmak için Android VPN ayarlarını açın.",
                            composer,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1621935361)
                        alwaysOnBody = LocalizedStrings.provideLanguage(
                            "Connect once first, then open Android VPN settings to enable system-level restart and always-on protection.",
                            "اتصل مرة واحدة أولاً، ثم افتح إعدادات VPN في Android لتفعيل إعادة التشغيل على مستوى النظام وحماية التشغيل الدائم.",
                            "请先成功连接一次，再打开 Android VPN 设置启用系统级重启与始终开启保护。",
                            "اول یک بار وصل شو، بعد تنظیمات VPN اندروید را باز کن تا راه‌اندازی سیستمی و حفاظت همیشه‌روشن فعال شود.",
                            "Önce bir kez bağlanın, sonra sistem düzeyinde yeniden başlatma ve her zaman açık koruma için Android VPN ayarlarını açın.",
                            composer,
                        )
                        composer.end(false)
                    }
                    // Short label shown on the always-on action button.
                    val openLabel = LocalizedStrings.provideLanguage("Open", "فتح", "打开", "باز کردن", "Aç", composer)
                    // Same remember pattern as the toggle, keyed on the Context instance, so a new
                    // Context replaces the cached settings action.
                    composer.startReplaceGroup(-1576315903)
                    val ctx = context as Context
                    val contextChanged = composer.changedInstance(ctx)
                    var openSettings = composer.rememberedValue()
                    if (contextChanged || openSettings === empty) {
                        // The integer tells ContextClickAction which action to run with this
                        // Context. The consent card builds the same class with 9 for its policy
                        // button.
                        openSettings = ContextClickAction(ctx, 4)
                        composer.updateRememberedValue(openSettings)
                    }
                    composer.end(false)
                    // The click target is the cached action, so recomposition with the same
                    // Context hands ActionButton the same function object.
                    ActionButton(
                        null,
                        alwaysOnIcon,
                        alwaysOnTitle,
                        alwaysOnBody,
                        openLabel,
                        0,
                        openSettings as Function0<Unit>,
                        composer,
                        0,
                        33,
                    )
                    TemplatePickerPreview(0, composer)
                    val protocolIcon = ProtocolIcon.get()
                    val protocolTitle =
                        LocalizedStrings.provideLanguage("Protocol", "البروتوكول", "协议", "پروتکل", "Protokol", composer)
                    // The current preferredProtocol is localized and shown in the button's value
                    // slot instead of a fixed label.
                    val protocolValue = LocalizedStrings.localizeAutoValue(
                        (settingsState.value as AccountState).preferredProtocol,
                        composer,
                    )
                    val protocolBody = LocalizedStrings.provideLanguage(
                        "Choose the preferred path for new Android VPN sessions. Unavailable paths fall back automatically.",
                        "اختر المسار المفضل لجلسات Android VPN الجديدة. المسارات غير المتاحة تعود تلقائيًا إلى البديل.",
                        "选择新的 Android VPN 会话优先使用的连接路径；不可用时会自动回退。",
                        "مسیر ترجیحی برای نشست‌های جدید Android VPN را انتخاب کن. مسیرهای ناموجود خودکار جایگزین می‌شوند.",
                        "Yeni Android VPN oturumları için tercih edilen yolu seçin. Kullanılamayan yollar otomatik geri döner.",
                        composer,
                    )
                    // This remember block has no changed check: the action is created only when
                    // the slot is empty and then kept for as long as the slot lives. A later extra
                    // with a different state object does not replace the captured one.
                    composer.startReplaceGroup(-1576285438)
                    var pickProtocol = composer.rememberedValue()
                    if (pickProtocol === empty) {
                        // extra must be a ComposeState. The cast runs only on first composition,
                        // because later passes reuse the stored value.
                        pickProtocol = ActionFunction(extra as ComposeState, 25)
                        composer.updateRememberedValue(pickProtocol)
                    }
                    composer.end(false)
                    // Same layout as the always-on row, but the protocol value takes the place of
                    // the trailing label.
                    ActionButton(
                        null,
                        protocolIcon,
                        protocolTitle,
                        protocolBody,
                        protocolValue,
                        0,
                        pickProtocol as Function0<Unit>,
                        composer,
                        1572864,
                        33,
                    )
                }
            }

            // Premium sheet body. context must be a PremiumSheetState, extra an optional dismiss
            // callback, state an optional free-servers callback, and callback a ComposableLambda
            // for the middle content.
            1 -> {
                val scope = p1 as BoxWithConstraintsScope
                // dirty starts as the incoming flags and may get one bit added from a changed
                // check on the scope.
                var dirty = flags
                // Only when the caller left both bits of mask 6 unset does the scope's change
                // status get computed here. Otherwise the caller's bits are trusted.
                if ((flags and 6) == 0) {
                    // Adds 4 when the scope changed and 2 when it did not. For example, flags 16
                    // with an unchanged scope become 18.
                    dirty = flags or (if (composer.changed(scope)) 4 else 2)
                }
                // Continuing the example, 18 and 0x13 = 18, so a skipping composer skips. With a
                // changed scope, dirty is 20 and 20 and 0x13 = 16, so the sheet is rebuilt.
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Wraps the conditional scroll setup in its own group, so the remembered
                    // scroll state exists only while the width check is true and does not shift
                    // later slots.
                    composer.startReplaceGroup(-672658856)
                    val maxWidth = scope.maxWidth
                    // When isLimited reports true for the available maxWidth, the sheet gets the
                    // scroll modifier with a remembered state. Otherwise the plain Modifier is
                    // used and no scroll state is remembered.
                    val centered = if (ConstraintChecks.isLimited(maxWidth)) {
                        SheetScroll.apply(Modifier, SheetScroll.rememberState(composer))
                    } else {
                        Modifier
                    }
                    composer.end(false)
                    val edgePadding = 16.dp
                    // The padding comes first in the chain and the optional scroll modifier is
                    // appended after it, so the 16 dp inset on every side sits outside the scroll
                    // modifier.
                    val sheetModifier = Modifier.padding(horizontal = edgePadding, vertical = edgePadding).then(centered)

                    // Outer column node
                    val columnPolicy = columnMeasurePolicy(Spacing(10.dp), LayoutAlignment.start, composer, 6)
                    // Captures the key hash and composition locals before the node opens. Both are
                    // written into the node below so it can restore state and read locals.
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap
                    // Materializes the padded sheet modifier against this composer before it is
                    // assigned to the node.
                    val columnModifier = ModifierMaterializer.materialize(sheetModifier, composer)
                    // Opens the outer column node. It stays open through the header row and the
                    // injected content, until the final end(true) of this branch.
                    composer.startReusableNode()
                    // On first insertion a fresh node is built with UiNodeOps.constructor. On
                    // later passes the existing node is reused, so its children and state survive
                    // recomposition.
                    if (composer.inserting) {
                        composer.createNode(UiNodeOps.constructor)
                    } else {
                        composer.useNode()
                    }
                    // The measure policy and locals are pushed through NodeUpdater on every pass.
                    // NodeUpdater.set receives the new value each time, whether or not it differs.
                    NodeUpdater.set(UiNodeOps.setMeasurePolicy, columnPolicy, composer)
                    NodeUpdater.set(UiNodeOps.setLocals, columnLocals, composer)
                    // The key hash is written only for a new node, or when the remembered value
                    // differs from the current compoundKeyHash, so a stable position does not
                    // rewrite it on each pass.
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        KeyHashUpdater.update(columnKeyHash, composer, columnKeyHash, UiNodeOps.setKeyHash)
                    }
                    // The modifier is applied last, after the policy, locals and key hash are in
                    // place for this node.
                    NodeUpdater.set(UiNodeOps.setModifier, columnModifier, composer)

                    // Header row node
                    val rowModifier = Modifier.fillMaxWidth(1.0f)
                    // Horizontal row policy with start arrangement and vertical centering, so the
                    // title text and the dismiss button line up on a shared centre line.
                    val rowPolicy = rowMeasurePolicy(
                        LayoutArrangement.start,
                        LayoutAlignment.centerVertically,
                        composer,
                        48,
                    )
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap
                    val rowNodeModifier = ModifierMaterializer.materialize(rowModifier, composer)
                    // Opens the header row inside the column. It is closed by the second
                    // end(true), after the optional dismiss button has been added.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(UiNodeOps.constructor)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(UiNodeOps.setMeasurePolicy, rowPolicy, composer)
                    NodeUpdater.set(UiNodeOps.setLocals, rowLocals, composer)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        KeyHashUpdater.update(rowKeyHash, composer, rowKeyHash, UiNodeOps.setKeyHash)
                    }
                    NodeUpdater.set(UiNodeOps.setModifier, rowNodeModifier, composer)

                    // Title and subtitle column node
                    val textColumnModifier = RowWeights.fill()
                    val textPolicy = columnMeasurePolicy(Spacing(4.dp), LayoutAlignment.start, composer, 6)
                    val textKeyHash = composer.compoundKeyHash
                    val textLocals = composer.currentCompositionLocalMap
                    val textNodeModifier = ModifierMaterializer.materialize(textColumnModifier, composer)
                    // Opens the title and subtitle column inside the row. It is closed by the
                    // first end(true), right after the subtitle, so the dismiss button becomes a
                    // sibling of this column rather than a child.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(UiNodeOps.constructor)
                    } else {
                        composer.useNode()
                    }
                    NodeUpdater.set(UiNodeOps.setMeasurePolicy, textPolicy, composer)
                    NodeUpdater.set(UiNodeOps.setLocals, textLocals, composer)
                    if (composer.inserting || composer.rememberedValue() != textKeyHash) {
                        KeyHashUpdater.update(textKeyHash, composer, textKeyHash, UiNodeOps.setKeyHash)
                    }
                    NodeUpdater.set(UiNodeOps.setModifier, textNodeModifier, composer)

                    // The same PremiumSheetState drives the title, the subtitle and the
                    // free-servers check below.
                    val sheet = context as PremiumSheetState
                    // Outer group around the title selection, so the per-reason groups inside it
                    // always sit at the same place in the slot table.
                    composer.startReplaceGroup(761869813)
                    val reason = sheet.reason
                    val title: String
                    // Nine reasons, ordinals 0 to 8, each have their own title group and key. For
                    // example, ordinal 2 gives "80% of free traffic used" and ordinal 5 gives
                    // "Unlock this server".
                    when (reason.ordinal) {
                        0 -> {
                            composer.startReplaceGroup(-988973859)
                            title = LocalizedStrings.provideLanguage(
                                "Meet Premium",
                                "\u062a\u0639\u0631\u0651\u0641 \u0639\u0644\u0649 Premium",
                                "\u4e86\u89e3\u9ad8\u7ea7\u5957\u9910",
                                "\u0622\u0634\u0646\u0627\u06cc\u06cc \u0628\u0627 Premium",
                                "Premium ile tan\u0131\u015f",
                                composer,
                            )
                            composer.end(false)
                        }

                        1 -> {
                            composer.startReplaceGroup(-988968833)
                            title = LocalizedStrings.provideLanguage(
                                "Keep the speed going",
                                "\u062d\u0627\u0641\u0638 \u0639\u0644\u0649 \u0627\u0644\u0633\u0631\u0639\u0629",
                                "\u6301\u7eed\u4eab\u53d7\u9ad8\u901f\u8fde\u63a5",
                                "\u0633\u0631\u0639\u062a \u0631\u0627 \u0627\u062f\u0627\u0645\u0647 \u0628\u062f\u0647",
                                "H\u0131z\u0131 s\u00fcrd\u00fcr",
                                composer,
                            )
                            composer.end(false)
                        }

                        2 -> {
                            composer.startReplaceGroup(-988963623)
                            title = LocalizedStrings.provideLanguage(
                                "80% of free traffic used",
                                "\u062a\u0645 \u0627\u0633\u062a\u062e\u062f\u0627\u0645 80\u066a \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629",
                                "\u514d\u8d39\u6d41\u91cf\u5df2\u4f7f\u7528 80%",
                                "\u06f8\u06f0\u066a \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0645\u0635\u0631\u0641 \u0634\u062f",
                                "\u00dccretsiz trafi\u011fin %80'i kullan\u0131ld\u0131",
                                composer,
                            )
                            composer.end(false)
                        }

                        3 -> {
                            composer.startReplaceGroup(-988956618)
                            title = LocalizedStrings.provideLanguage(
                                "Free traffic is nearly used",
                                "\u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629 \u0642\u0627\u0631\u0628\u062a \u0639\u0644\u0649 \u0627\u0644\u0646\u0641\u0627\u062f",
                                "\u514d\u8d39\u6d41\u91cf\u5373\u5c06\u7528\u5b8c",
                                "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0631\u0648 \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0627\u0633\u062a",
                                "\u00dccretsiz trafik bitmek \u00fczere",
                                composer,
                            )
                            composer.end(false)
                        }

                        4 -> {
                            composer.startReplaceGroup(-988949779)
                            title = LocalizedStrings.provideLanguage(
                                "Restore full access",
                                "\u0627\u0633\u062a\u0639\u062f \u0627\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u0643\u0627\u0645\u0644",
                                "\u6062\u590d\u5b8c\u6574\u8bbf\u95ee",
                                "\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u06a9\u0627\u0645\u0644",
                                "Tam eri\u015fimi geri y\u00fckle",
                                composer,
                            )
                            composer.end(false)
                        }

                        5 -> {
                            composer.startReplaceGroup(-988944345)
                            title = LocalizedStrings.provideLanguage(
                                "Unlock this server",
                                "\u0627\u0641\u062a\u062d \u0647\u0630\u0627 \u0627\u0644\u062e\u0627\u062f\u0645",
                                "\u89e3\u9501\u6b64\u8282\u70b9",
                                "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u0633\u0631\u0648\u0631",
                                "Bu sunucunun kilidini a\u00e7",
                                composer,
                            )
                            composer.end(false)
                        }

                        6 -> {
                            composer.startReplaceGroup(-988938973)
                            title = LocalizedStrings.provideLanguage(
                                "Connection needs more traffic",
                                "\u064a\u062d\u062a\u0627\u062c \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0625\u0644\u0649 \u0628\u064a\u0627\u0646\u0627\u062a \u0625\u0636\u0627\u0641\u064a\u0629",
                                "\u8fde\u63a5\u9700\u8981\u66f4\u591a\u6d41\u91cf",
                                "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0628\u06cc\u0634\u062a\u0631\u06cc \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u062f",
                                "Ba\u011flant\u0131 i\u00e7in daha fazla trafik gerekli",
                                composer,
                            )
                            composer.end(false)
                        }

                        7 -> {
                            composer.startReplaceGroup(-988931864)
                            title = LocalizedStrings.provideLanguage(
                                "Continue with Premium",
                                "\u062a\u0627\u0628\u0639 \u0645\u0639 Premium",
                                "\u7ee7\u7eed\u4f7f\u7528\u9ad8\u7ea7\u5957\u9910",
                                "\u0627\u062f\u0627\u0645\u0647 \u0628\u0627 Premium",
                                "Premium ile devam et",
                                composer,
                            )
                            composer.end(false)
                        }

                        8 -> {
                            composer.startReplaceGroup(-988926799)
                            title = LocalizedStrings.provideLanguage(
                                "Choose Premium",
                                "\u0627\u062e\u062a\u0631 Premium",
                                "\u9009\u62e9\u9ad8\u7ea7\u5957\u9910",
                                "\u0627\u0646\u062a\u062e\u0627\u0628 Premium",
                                "Premium se\u00e7",
                                composer,
                            )
                            composer.end(false)
                        }

                        else -> {
                            // An ordinal outside 0 to 8 opens and closes its own group and then
                            // throws NoWhenBranchMatchedException, so the title is never left
                            // unassigned.
                            composer.startReplaceGroup(-988974630)
                            composer.end(false)
                            throw NoWhenBranchMatchedException()
                        }
                    }
                    composer.end(false)
                    // The title text carries a test tag so UI tests can find the sheet by its
                    // heading.
                    val titleModifier = Modifier.testTag("elteto.direct.premium.sheet")
                    val typeScale = TypeScales.local
                    // Copies the theme's title style and replaces only its font weight with
                    // FontWeights.emphasized. The zero and null arguments stand for fields that
                    // the final mask argument marks as not overridden.
                    val titleStyle = TextStyleSpec.copyOf(
                        (composer.consume(typeScale) as TypeScale).title,
                        0L,
                        0L,
                        FontWeights.emphasized,
                        null,
                        0L,
                        0L,
                        null,
                        16777211,
                    )
                    TextLabel(
                        title,
                        titleModifier,
                        ThemeDefaults.textPrimary,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        titleStyle,
                        composer,
                        48,
                        0,
                        65528,
                    )
                    // Outer group for the subtitle selection, which reuses the reason read for the
                    // title.
                    composer.startReplaceGroup(1821590709)
                    val subtitle: String
                    // Some reasons share a subtitle. Ordinals 2 and 3 both get the
                    // upgrade-before-interruption text, and ordinals 4 and 6 both get the text
                    // offering Premium or a free recovery option.
                    when (reason.ordinal) {
                        0 -> {
                            composer.startReplaceGroup(1735190447)
                            subtitle = LocalizedStrings.provideLanguage(
                                "Start free now, or see unlimited traffic and every server.",
                                "\u0627\u0628\u062f\u0623 \u0645\u062c\u0627\u0646\u064b\u0627 \u0627\u0644\u0622\u0646 \u0623\u0648 \u0627\u0637\u0651\u0644\u0639 \u0639\u0644\u0649 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u062f\u0648\u062f\u0629 \u0648\u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645.",
                                "\u73b0\u5728\u53ef\u514d\u8d39\u5f00\u59cb\uff0c\u4e5f\u53ef\u4ee5\u67e5\u770b\u4e0d\u9650\u6d41\u91cf\u548c\u5168\u90e8\u8282\u70b9\u3002",
                                "\u062d\u0627\u0644\u0627 \u0631\u0627\u06cc\u06af\u0627\u0646 \u0634\u0631\u0648\u0639 \u06a9\u0646 \u06cc\u0627 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f \u0648 \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0631\u0627 \u0628\u0628\u06cc\u0646.",
                                "\u015eimdi \u00fccretsiz ba\u015flay\u0131n veya s\u0131n\u0131rs\u0131z trafik ve t\u00fcm sunucular\u0131 g\u00f6r\u00fcn.",
                                composer,
                            )
                            composer.end(false)
                        }

                        1 -> {
                            composer.startReplaceGroup(1735201953)
                            subtitle = LocalizedStrings.provideLanguage(
                                "Premium removes the traffic cap and unlocks every server.",
                                "\u064a\u0632\u064a\u0644 Premium \u062d\u062f \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0648\u064a\u0641\u062a\u062d \u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645.",
                                "\u9ad8\u7ea7\u5957\u9910\u53ef\u79fb\u9664\u6d41\u91cf\u9650\u5236\u5e76\u89e3\u9501\u5168\u90e8\u8282\u70b9\u3002",
                                "Premium \u0633\u0642\u0641 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0627 \u062d\u0630\u0641 \u0648 \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0631\u0627 \u0628\u0627\u0632 \u0645\u06cc\u200c\u06a9\u0646\u062f.",
                                "Premium trafik s\u0131n\u0131r\u0131n\u0131 kald\u0131r\u0131r ve t\u00fcm sunucular\u0131 a\u00e7ar.",
                                composer,
                            )
                            composer.end(false)
                        }

                        2, 3 -> {
                            composer.startReplaceGroup(1735213707)
                            subtitle = LocalizedStrings.provideLanguage(
                                "Upgrade before an active connection is interrupted.",
                                "\u0642\u0645 \u0628\u0627\u0644\u062a\u0631\u0642\u064a\u0629 \u0642\u0628\u0644 \u0627\u0646\u0642\u0637\u0627\u0639 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0627\u0644\u0646\u0634\u0637.",
                                "\u53ef\u5728\u5f53\u524d\u8fde\u63a5\u4e2d\u65ad\u524d\u5347\u7ea7\u3002",
                                "\u067e\u06cc\u0634 \u0627\u0632 \u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644 \u0641\u0639\u0627\u0644 \u0627\u0631\u062a\u0642\u0627 \u0628\u062f\u0647.",
                                "Etkin ba\u011flant\u0131 kesilmeden \u00f6nce y\u00fckseltin.",
                                composer,
                            )
                            composer.end(false)
                        }

                        4, 6 -> {
                            composer.startReplaceGroup(1735223707)
                            subtitle = LocalizedStrings.provideLanguage(
                                "Choose Premium or an available free recovery option.",
                                "\u0627\u062e\u062a\u0631 Premium \u0623\u0648 \u062e\u064a\u0627\u0631 \u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0645\u062c\u0627\u0646\u064a \u0645\u062a\u0627\u062d.",
                                "\u53ef\u9009\u62e9\u9ad8\u7ea7\u5957\u9910\u6216\u5f53\u524d\u53ef\u7528\u7684\u514d\u8d39\u6062\u590d\u65b9\u5f0f\u3002",
                                "Premium \u06cc\u0627 \u06cc\u06a9\u06cc \u0627\u0632 \u0631\u0627\u0647\u200c\u0647\u0627\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646 \u0645\u0648\u062c\u0648\u062f \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646.",
                                "Premium'i veya mevcut \u00fccretsiz kurtarma se\u00e7ene\u011fini se\u00e7in.",
                                composer,
                            )
                            composer.end(false)
                        }

                        5 -> {
                            composer.startReplaceGroup(1735233510)
                            subtitle = LocalizedStrings.provideLanguage(
                                "Premium gives this account access to the full server list.",
                                "\u064a\u0645\u0646\u062d Premium \u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628 \u0627\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0627\u0644\u0643\u0627\u0645\u0644\u0629.",
                                "\u9ad8\u7ea7\u5957\u9910\u53ef\u8ba9\u5f53\u524d\u8d26\u53f7\u8bbf\u95ee\u5b8c\u6574\u8282\u70b9\u5217\u8868\u3002",
                                "Premium \u062f\u0633\u062a\u0631\u0633\u06cc \u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u0628\u0647 \u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627 \u0631\u0627 \u0641\u0631\u0627\u0647\u0645 \u0645\u06cc\u200c\u06a9\u0646\u062f.",
                                "Premium bu hesaba t\u00fcm sunucu listesini a\u00e7ar.",
                                composer,
                            )
                            composer.end(false)
                        }

                        7 -> {
                            composer.startReplaceGroup(1735243671)
                            subtitle = LocalizedStrings.provideLanguage(
                                "Keep unlimited traffic after your promotional access ended.",
                                "\u062d\u0627\u0641\u0638 \u0639\u0644\u0649 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u063a\u064a\u0631 \u0627\u0644\u0645\u062d\u062f\u0648\u062f\u0629 \u0628\u0639\u062f \u0627\u0646\u062a\u0647\u0627\u0621 \u0627\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u062a\u0631\u0648\u064a\u062c\u064a.",
                                "\u4fc3\u9500\u6743\u76ca\u7ed3\u675f\u540e\u7ee7\u7eed\u4f7f\u7528\u4e0d\u9650\u6d41\u91cf\u3002",
                                "\u067e\u0633 \u0627\u0632 \u067e\u0627\u06cc\u0627\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u067e\u0631\u0648\u0645\u0648\u060c \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0646\u0627\u0645\u062d\u062f\u0648\u062f \u0631\u0627 \u0627\u062f\u0627\u0645\u0647 \u0628\u062f\u0647.",
                                "Promosyon eri\u015fimi bittikten sonra s\u0131n\u0131rs\u0131z trafi\u011fe devam edin.",
                                composer,
                            )
                            composer.end(false)
                        }

                        8 -> {
                            composer.startReplaceGroup(1735254110)
                            subtitle = LocalizedStrings.provideLanguage(
                                "Current prices come securely from the server.",
                                "\u062a\u0623\u062a\u064a \u0627\u0644\u0623\u0633\u0639\u0627\u0631 \u0627\u0644\u062d\u0627\u0644\u064a\u0629 \u0628\u0623\u0645\u0627\u0646 \u0645\u0646 \u0627\u0644\u062e\u0627\u062f\u0645.",
                                "\u5f53\u524d\u4ef7\u683c\u7531\u670d\u52a1\u5668\u5b89\u5168\u63d0\u4f9b\u3002",
                                "\u0642\u06cc\u0645\u062a\u200c\u0647\u0627\u06cc \u0641\u0639\u0644\u06cc \u0628\u0647\u200c\u0635\u0648\u0631\u062a \u0627\u0645\u0646 \u0627\u0632 \u0633\u0631\u0648\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.",
                                "G\u00fcncel fiyatlar g\u00fcvenli bi\u00e7imde sunucudan gelir.",
                                composer,
                            )
                            composer.end(false)
                        }

                        else -> {
                            // An unknown ordinal would already have thrown in the title selection,
                            // so this branch repeats that guard for the subtitle.
                            composer.startReplaceGroup(1735190128)
                            composer.end(false)
                            throw NoWhenBranchMatchedException()
                        }
                    }
                    composer.end(false)
                    // Subtitle uses the theme's caption style without changes and the secondary
                    // text colour.
                    val subtitleStyle = (composer.consume(typeScale) as TypeScale).caption
                    TextLabel(
                        subtitle,
                        null,
                        ThemeDefaults.textSecondary,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        subtitleStyle,
                        composer,
                        0,
                        0,
                        65530,
                    )
                    // Closes the title and subtitle column node. Anything emitted from here on
                    // goes into the header row.
                    composer.end(true)
                    // The group makes the optional dismiss button's presence a stable slot. A null
                    // extra emits nothing inside it, and the row then holds only the text column.
                    composer.startReplaceGroup(-573830514)
                    // extra must be a function or null. Anything else fails this cast on every
                    // composition of the sheet.
                    val onDismiss = extra as Function0<Unit>?
                    if (onDismiss != null) {
                        ButtonScope.CompactButton(
                            onDismiss,
                            null,
                            false,
                            null,
                            PremiumSheetLambdas.dismissContent,
                            composer,
                            196608,
                            30,
                        )
                    }
                    composer.end(false)
                    // Closes the header row. The injected ComposableLambda is invoked next with
                    // CardScope, so its content lands in the outer column under the header.
                    composer.end(true)
                    (callback as ComposableLambda).invoke(CardScope, composer, 6)
                    composer.startReplaceGroup(1166042433)
                    composer.end(false)
                    // Group for the optional free-servers action below the injected content.
                    composer.startReplaceGroup(1166061682)
                    // Two conditions must both hold: the sheet must enable free servers and state
                    // must carry a non-null callback. Either one missing leaves the group empty.
                    if (sheet.showFreeServers) {
                        val onFreeServers = state as Function0<Unit>?
                        if (onFreeServers != null) {
                            val freeServersLabel = LocalizedStrings.provideLanguage(
                                "Use free servers",
                                "\u0627\u0633\u062a\u062e\u062f\u0645 \u0627\u0644\u062e\u0648\u0627\u062f\u0645 \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629",
                                "\u4f7f\u7528\u514d\u8d39\u8282\u70b9",
                                "\u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0633\u0631\u0648\u0631\u0647\u0627\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646",
                                "\u00dccretsiz sunucular\u0131 kullan",
                                composer,
                            )
                            // The button spans the full width and calls the free-servers callback
                            // directly, without a remembered wrapper.
                            SecondaryButton(
                                384,
                                8,
                                Modifier.fillMaxWidth(1.0f),
                                freeServersLabel,
                                onFreeServers,
                                composer,
                                false,
                            )
                        }
                    }
                    composer.end(false)
                    // Closes the outer column node opened at the start of this branch, which
                    // balances the three node opens with three end(true) calls.
                    composer.end(true)
                }
            }

            // Consent card. context must be a Context, state and extra ComposeStates, and callback
            // an optional accept action.
            2 -> {
                val scope = p1 as CardScope
                // Same skip rule as the settings card: flags masked with 0x11 must equal 16 and
                // the composer must be skipping.
                if ((flags and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The first two surfaces use prebuilt static lambdas, so they take no input
                    // from this instance.
                    ContentSurface(Modifier.fillMaxWidth(1.0f), EntryScreenLambdas.lambdaLoginLabel, composer, 54)
                    ContentSurface(Modifier.fillMaxWidth(1.0f), EntryScreenLambdas.lambdaContinueLabel, composer, 54)
                    val consentState = state as ComposeState
                    val consentExtra = extra as ComposeState
                    // Wraps a ConnectionScreenContent built over the two consent states in a
                    // remembered composable lambda under a fixed key.
                    ContentSurface(
                        Modifier.fillMaxWidth(1.0f),
                        ComposableLambdas.rememberLambda(
                            1674692165,
                            ConnectionScreenContent(consentState, 2, consentExtra),
                            composer,
                        ),
                        composer,
                        54,
                    )
                    // The Context cast is non-null here. The same ctx feeds both the fourth
                    // surface and the privacy policy action.
                    val ctx = context as Context
                    // The fourth surface renders a ScreenContentLambda2 built with this Context,
                    // remembered under its own fixed key.
                    ContentSurface(
                        Modifier.fillMaxWidth(1.0f),
                        ComposableLambdas.rememberLambda(1929081572, ScreenContentLambda2(2, ctx), composer),
                        composer,
                        54,
                    )
                    val acceptLabel = LocalizedStrings.provideLanguage(
                        "Accept and Continue",
                        "وافق وتابع",
                        "同意并继续",
                        "قبول و ادامه",
                        "Kabul Et ve Devam Et",
                        composer,
                    )
                    composer.startReplaceGroup(1216525805)
                    // Uses or rather than ||, so every changed call runs on every pass and the
                    // composer makes the same sequence of comparisons each time.
                    val statesChanged = composer.changed(consentState) or composer.changed(consentExtra)
                    val onAccepted = callback as Function0<Unit>?
                    val acceptChanged = statesChanged or composer.changed(onAccepted)
                    var onAccept = composer.rememberedValue()
                    if (acceptChanged || onAccept === empty) {
                        // Captures the accept callback and both consent states. The trailing
                        // integer selects the behaviour inside TaskLambda.
                        onAccept = TaskLambda(onAccepted, consentState, consentExtra, 13)
                        composer.updateRememberedValue(onAccept)
                    }
                    composer.end(false)
                    // Full-width accent button with a test tag. It calls the cached accept action,
                    // not the raw callback.
                    AccentButton(
                        acceptLabel,
                        onAccept as Function0<Unit>,
                        Modifier.fillMaxWidth(1.0f).testTag("elteto.privacy.accept"),
                        false,
                        null,
                        composer,
                        384,
                        24,
                    )
                    val privacyLabel = LocalizedStrings.provideLanguage(
                        "Open Privacy Policy",
                        "افتح سياسة الخصوصية",
                        "打开隐私政策",
                        "باز کردن سیاست حریم خصوصی",
                        "Gizlilik Politikasını Aç",
                        composer,
                    )
                    // Same Context-keyed remember pattern as the always-on action, here building
                    // the privacy policy action with selector 9.
                    composer.startReplaceGroup(1216542311)
                    val contextChanged = composer.changedInstance(ctx)
                    var openPolicy = composer.rememberedValue()
                    if (contextChanged || openPolicy === empty) {
                        openPolicy = ContextClickAction(ctx, 9)
                        composer.updateRememberedValue(openPolicy)
                    }
                    composer.end(false)
                    // Secondary full-width button that opens the policy through the cached action.
                    SecondaryButton(
                        384,
                        8,
                        Modifier.fillMaxWidth(1.0f),
                        privacyLabel,
                        openPolicy as Function0<Unit>,
                        composer,
                        false,
                    )
                }
            }

            // Connection update card. context must be a non-null String body, callback an optional
            // progress String, state a ConnectUiState, and extra the VIP entry callback.
            3 -> {
                val scope = p1 as CardScope
                if ((flags and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The heading is the same on every pass and uses the theme's title style with
                    // the heading colour.
                    val text = LocalizedStrings.provideLanguage(
                        "Connection Update",
                        "تحديث الاتصال",
                        "连接更新",
                        "به‌روزرسانی اتصال",
                        "Bağlantı Güncellemesi",
                        composer,
                    )
                    val typeScale = TypeScales.local
                    val titleStyle = (composer.consume(typeScale) as TypeScale).title
                    TextLabel(
                        text,
                        null,
                        ThemeDefaults.textHeading,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        titleStyle,
                        composer,
                        0,
                        0,
                        65530,
                    )
                    val bodyStyle = (composer.consume(typeScale) as TypeScale).body
                    val bodyColor = ThemeDefaults.textSecondary
                    // Whether progress is present decides two things: the body text's test tag and
                    // whether the VIP entry button may appear. Its text is never shown.
                    val progress = callback as String?
                    val progressModifier = if (progress != null) {
                        Modifier.testTag("elteto.auto_select.progress")
                    } else {
                        Modifier
                    }
                    // The body shows context, not progress. A null or non-String context throws
                    // here.
                    TextLabel(
                        context as String,
                        progressModifier,
                        bodyColor,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        bodyStyle,
                        composer,
                        0,
                        0,
                        65528,
                    )
                    // state is cast to ConnectUiState only when progress is non-null, so without
                    // progress a wrong state type goes unnoticed.
                    if (progress != null) {
                        val uiState = state as ConnectUiState
                        // Both flags must be true. For example, vipEntrySuggested true with
                        // vipEnabled false shows no button.
                        if (uiState.vipEntrySuggested && uiState.vipEnabled) {
                            // extra must be a non-null function at this point, because the cast
                            // has no null fallback.
                            ButtonScope.Button(
                                extra as Function0<Unit>,
                                Modifier.testTag("elteto.auto_select.vip_entry"),
                                false,
                                null,
                                null,
                                null,
                                AutoSelectLambdas.vipEntryContent,
                                composer,
                                805306416,
                                508,
                            )
                        }
                    }
                }
            }

            else -> {
                // Any mode other than 0 to 3 lands here, for example 4 or -1, and p1 must then be
                // a FlowRowScope.
                val scope = p1 as FlowRowScope
                if ((flags and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The group keeps the optional retry button in a fixed slot whether or not it
                    // is emitted.
                    composer.startReplaceGroup(-1554734103)
                    // callback must be a ConnectUiState, and its flags decide which buttons
                    // appear.
                    val uiState = callback as ConnectUiState
                    if (uiState.retryAvailable) {
                        // The retry button calls context directly, so context must be a non-null
                        // function whenever retry is available.
                        ButtonScope.Button(
                            context as Function0<Unit>,
                            Modifier.testTag("elteto.auto_select.retry"),
                            false,
                            null,
                            null,
                            null,
                            AutoSelectLambdas.retryContent,
                            composer,
                            805306416,
                            508,
                        )
                    }
                    composer.end(false)
                    // Upgrade and choose-server are mutually exclusive and both require retry to
                    // be available. For example, retry with upgradeSuggested and vipEnabled shows
                    // upgrade, retry alone shows choose-server, and no retry shows neither.
                    val retryAvailable = uiState.retryAvailable
                    if (retryAvailable && uiState.upgradeSuggested && uiState.vipEnabled) {
                        composer.startReplaceGroup(-951640651)
                        // The upgrade button calls state, which must then be a non-null function.
                        ButtonScope.Button(
                            state as Function0<Unit>,
                            Modifier.testTag("elteto.auto_select.upgrade_vip"),
                            false,
                            null,
                            null,
                            null,
                            AutoSelectLambdas.upgradeVipContent,
                            composer,
                            805306416,
                            508,
                        )
                        composer.end(false)
                    } else if (retryAvailable) {
                        composer.startReplaceGroup(-951266946)
                        // The choose-server button calls extra, the fallback when an upgrade is
                        // not both suggested and enabled.
                        ButtonScope.Button(
                            extra as Function0<Unit>,
                            Modifier.testTag("elteto.auto_select.choose_server"),
                            false,
                            null,
                            null,
                            null,
                            AutoSelectLambdas.chooseServerContent,
                            composer,
                            805306416,
                            508,
                        )
                        composer.end(false)
                    } else {
                        // The empty third branch still opens and closes its own group, so each of
                        // the three outcomes has a distinct key and changing outcome replaces the
                        // slots cleanly.
                        composer.startReplaceGroup(-950956543)
                        composer.end(false)
                    }
                    // Emitted after the conditional buttons on every non-skipped pass, whatever
                    // the retry flags are.
                    showSendLogsButton(0, composer)
                }
            }
        }
        // Every mode that does not throw ends here and returns Unit, including passes that were
        // skipped.
        return Unit
    }
}
