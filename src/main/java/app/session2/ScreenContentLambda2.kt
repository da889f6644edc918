/*
 * Renders one of ten composable bodies, chosen by the kind number, into a SlotComposer. The bodies
 * include action-button labels, a legal notice with links, a pending-recovery card, a notification
 * card, a metric-tile row, a speed-test gauge with phase text, a server detail card and a
 * recently-used header. The one target value is cast to whatever type the chosen body needs. Every
 * body first checks whether the composer lets it skip the whole call. Otherwise it emits layout
 * nodes and text in a fixed order, and each startReusableNode or startReplaceGroup needs a
 * matching end call so the composer's slot table stays balanced across recompositions.
 */
package app.session2

import android.content.Context
import app.actions.ContextClickAction
import app.main.SpeedTestScreenKt
import app.model.AppNotification
import app.model.GrowthConversion
import app.servers.ServerListUi
import app.servers.StyleTokens
import app.theme.AppColors
import app.ui.bridge.AppButtons
import app.ui.bridge.AppIcon
import app.ui.bridge.AppText
import app.ui.bridge.TypographyLocals
import app.ui.bridge.TypographySet
import app.update.OnboardingScreens
import compose.font.FontWeights
import compose.graphics.Colors
import compose.keys.KeyHashes
import compose.layout.Arrangements
import compose.layout.BoxPolicies
import compose.layout.ButtonScope
import compose.layout.CardScope
import compose.layout.ColumnPolicies
import compose.layout.RowPolicies
import compose.layout.SpacedArrangement
import compose.internal.LazyItemScope
import compose.node.NodeOps
import compose.runtime.ComposerSentinels
import compose.runtime.SlotComposer
import compose.runtime.Updaters
import compose.shape.RoundedShapes
import compose.text.TextStyleValue
import compose.textalign.TextAlignValue
import compose.ui.Alignments
import compose.ui.ModifierMaterializer
import compose.ui.ModifierRoot

/**
 * One Function3 object stands in for ten different content lambdas: kind picks the body and target
 * carries the single value that body reads. Pairing a kind with a target of the wrong type fails
 * with a ClassCastException at that branch's cast, not at construction. The scope, composer and
 * marker arguments arrive untyped and are cast inside each branch.
 */
class ScreenContentLambda2(
    val kind: Int,
    val target: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    // Card body for a single ServerEntry: icon badge with title, value row and optional note
    private fun renderDetails(scope: Any?, composer: Any?, marker: Any?): Any {
        // The scope is cast to CardScope, so calling this with any other receiver type throws here
        // before anything is emitted.
        val contextScope = scope as CardScope
        val slots = composer as SlotComposer
        val changed = (marker as Number).toInt()
        // The body is skipped only when bit 0x10 of the marker is set, bit 0x01 is clear and the
        // composer reports it may skip. For example, marker 16 gives 16 and can skip, while 17
        // gives 17 and 0 gives 0, so both of those always run the body.
        if ((changed and 0x11) == 16 && slots.isSkipping()) {
            slots.skipToGroupEnd()
        } else {
            val startArrangement = Arrangements.start
            val rowSpacing = SpacedArrangement(6)
            val centerAlign = Alignments.verticalCenter
            val modifierRoot = ModifierRoot.instance
            // This outer row spaces its children by 6 and centres them vertically. It holds only
            // the icon badge and the title; the value row and the note come after it closes.
            val rowPolicy = RowPolicies.rowPolicy(rowSpacing, centerAlign, slots, 54)
            val rowKeyHash = slots.compoundKeyHash
            val rowLocals = slots.currentLocals()
            val rowModifier = ModifierMaterializer.materialize(modifierRoot, slots)
            val nodeFactory = NodeOps.nodeFactory
            // Each layout node follows the same sequence. A new node is created while the composer
            // is inserting; otherwise the existing one is reused. Then the measure policy, locals,
            // key hash and modifier are applied in that order. Changing this order or dropping a
            // step would desynchronise the reused node from what the composer expects.
            slots.startReusableNode()
            if (slots.inserting) {
                slots.createNode(nodeFactory)
            } else {
                slots.useNode()
            }
            val setMeasurePolicy = NodeOps.setMeasurePolicy
            Updaters.set(setMeasurePolicy, rowPolicy, slots)
            val setLocals = NodeOps.setLocals
            Updaters.set(setLocals, rowLocals, slots)
            val setKeyHash = NodeOps.setKeyHash
            // The key hash is written only on first insertion or when the remembered value differs
            // from the current compound key hash. This avoids rewriting an unchanged value on
            // every recomposition.
            if (slots.inserting || slots.rememberedValue() != rowKeyHash) {
                KeyHashes.update(rowKeyHash, slots, rowKeyHash, setKeyHash)
            }
            val setModifier = NodeOps.setModifier
            Updaters.set(setModifier, rowModifier, slots)
            val badgeSize = androidx.compose.foundation.layout.c_2.k(modifierRoot, 22)
            // The entry is read from target only here, after the row node is open. A wrong target
            // type therefore throws midway through emitting the row.
            val selectedEntry = target as ServerEntry
            val badgeModifier = androidx.compose.foundation.a_2.b(
                badgeSize,
                Colors.withAlpha(0.12f, selectedEntry.accentColor),
                RoundedShapes.rounded(999),
            )
            // The box inside the badge holds just the icon and uses a top-start, non-propagating
            // box policy.
            val boxPolicy = BoxPolicies.boxPolicy(Alignments.topStart, false)
            val boxKeyHash = slots.compoundKeyHash
            val boxLocals = slots.currentLocals()
            val boxModifier = ModifierMaterializer.materialize(badgeModifier, slots)
            slots.startReusableNode()
            if (slots.inserting) {
                slots.createNode(nodeFactory)
            } else {
                slots.useNode()
            }
            Updaters.set(setMeasurePolicy, boxPolicy, slots)
            Updaters.set(setLocals, boxLocals, slots)
            if (slots.inserting || slots.rememberedValue() != boxKeyHash) {
                KeyHashes.update(boxKeyHash, slots, boxKeyHash, setKeyHash)
            }
            Updaters.set(setModifier, boxModifier, slots)
            val iconModifier = androidx.compose.foundation.layout.c_2.k(modifierRoot, 12)
            // The icon uses the entry's accentColor, so badge tint and icon colour always come
            // from the same field.
            AppIcon.draw(selectedEntry.icon, null, iconModifier, selectedEntry.accentColor, slots, 432, 0)
            // This closes the badge box. The end(true) before the value row closes the outer row.
            // The two closes must mirror the two startReusableNode calls in reverse order.
            slots.end(true)
            val typographyLocal = TypographyLocals.typography
            val emphasisStyle = (slots.consume(typographyLocal) as TypographySet).emphasisStyle
            // Highlighted entries show their title in the accent colour. Others fall back to
            // AppColors.textMuted.
            val titleColor = if (selectedEntry.highlighted) selectedEntry.accentColor else AppColors.textMuted
            AppText.render(selectedEntry.title, null, titleColor, 0L, null, 0L, null, null, 0L, 2, false, 2, 0, emphasisStyle, slots, 0, 3120, 55290)
            slots.end(true)
            // The second row has spacing 4 and bottom alignment, so the larger value text and the
            // smaller caption beside it line up along their bottom edges.
            val valuePolicy = RowPolicies.rowPolicy(SpacedArrangement(4), Alignments.verticalBottom, slots, 54)
            val valueKeyHash = slots.compoundKeyHash
            val valueLocals = slots.currentLocals()
            val valueModifier = ModifierMaterializer.materialize(modifierRoot, slots)
            slots.startReusableNode()
            if (slots.inserting) {
                slots.createNode(nodeFactory)
            } else {
                slots.useNode()
            }
            Updaters.set(setMeasurePolicy, valuePolicy, slots)
            Updaters.set(setLocals, valueLocals, slots)
            if (slots.inserting || slots.rememberedValue() != valueKeyHash) {
                KeyHashes.update(valueKeyHash, slots, valueKeyHash, setKeyHash)
            }
            Updaters.set(setModifier, valueModifier, slots)
            // The value style is derived from the theme's titleStyle with FontWeights.strong
            // passed in, so it follows the typography set read from the composition local.
            val valueStyle = TextStyleValue.copyWith(
                (slots.consume(typographyLocal) as TypographySet).titleStyle,
                0L, 0L, null, FontWeights.strong, 0L, 0L, null, 16777183,
            )
            val primaryColor = AppColors.textPrimary
            AppText.render(selectedEntry.value, null, primaryColor, 0L, null, 0L, null, null, 0L, 2, false, 1, 0, valueStyle, slots, 0, 3120, 55290)
            val captionStyle = (slots.consume(typographyLocal) as TypographySet).captionStyle
            val secondaryColor = AppColors.textSecondary
            AppText.render(selectedEntry.caption, null, secondaryColor, 0L, null, 0L, null, null, 0L, 2, false, 1, 0, captionStyle, slots, 0, 3120, 55290)
            // This closes the value row. The optional note that follows is therefore placed after
            // both rows, not inside either of them.
            slots.end(true)
            val note = selectedEntry.note
            // An empty note emits nothing at all. For example, a note of "" skips the render call,
            // while " " still renders a single space because only length is checked.
            if (note.length > 0) {
                AppText.render(note, null, secondaryColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                    (slots.consume(typographyLocal) as TypographySet).emphasisStyle, slots, 0, 0, 65530)
            }
        }
        return Unit
    }

    /**
     * Dispatches on kind to one body. Every branch except 8 repeats the same skip check on the
     * marker before emitting anything. Branch 8 delegates to renderDetails, which performs that
     * check itself.
     */
    override fun invoke(scope: Any?, composer: Any?, marker: Any?): Any? {
        // The root modifier is fetched once and shared by branches that build on it, such as
        // full-width rows and the gauge box.
        val modifierRoot = ModifierRoot.instance
        when (kind) {
            0 -> {
                val contextScope = scope as ButtonScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    // Kind 0 labels a server action button: target equal to ServerAction.DELETE
                    // gives "Delete", and any other action gives "Change IP".
                    val deleteAction = ServerAction.DELETE
                    val label: String
                    if ((target as ServerAction) == deleteAction) {
                        // Each branch opens two nested replace groups with keys distinct from the
                        // other branch's. When the action switches between delete and the other
                        // case, the composer replaces that slot region instead of reusing it. The
                        // inner group closes inside the branch and the outer one closes right
                        // after the if.
                        slots.startReplaceGroup(782392292)
                        slots.startReplaceGroup(-1224023756)
                        label = LocalizedStrings.localizedText("Delete", "حذف", "删除", "حذف", "Sil", slots)
                        slots.end(false)
                    } else {
                        slots.startReplaceGroup(782392876)
                        slots.startReplaceGroup(1440867550)
                        label = LocalizedStrings.localizedText("Change IP", "تغيير IP", "换 IP", "تغییر IP", "IP değiştir", slots)
                        slots.end(false)
                    }
                    slots.end(false)
                    // This render passes 0L for colours and null for the style, so the button
                    // label takes its colour and style from AppText.render's handling of those
                    // values rather than from fixed theme colours.
                    AppText.render(label, null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, slots, 0, 0, 131070)
                }
            }
            1 -> {
                val contextScope = scope as ButtonScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    val label: String
                    // Kind 1 labels a closing action. Any ActionCancelled state reads "Cancel",
                    // and every other ActionState reads "Done", in the secondary text colour.
                    if ((target as ActionState) is ActionCancelled) {
                        slots.startReplaceGroup(-494260630)
                        label = LocalizedStrings.localizedText("Cancel", "إلغاء", "取消", "لغو", "İptal", slots)
                        slots.end(false)
                    } else {
                        slots.startReplaceGroup(-494143574)
                        label = LocalizedStrings.localizedText("Done", "تم", "完成", "انجام شد", "Tamam", slots)
                        slots.end(false)
                    }
                    AppText.render(label, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, slots, 0, 0, 131066)
                }
            }
            2 -> {
                val contextScope = scope as CardScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    // Kind 2 builds the consent footer: one notice paragraph, then a row with two
                    // links and a separator, then a contact row. All of it is in caption style and
                    // muted colour.
                    val notice = LocalizedStrings.localizedText(
                        "By continuing, you agree to the Privacy Policy and Terms of Service.",
                        "بالمتابعة، فأنت توافق على سياسة الخصوصية وشروط الخدمة.",
                        "继续即表示你同意《隐私政策》和《服务条款》。",
                        "با ادامه دادن، با سیاست حریم خصوصی و شرایط خدمات موافقت می‌کنی.",
                        "Devam ederek Gizlilik Politikası ve Hizmet Şartları'nı kabul etmiş olursun.",
                        slots,
                    )
                    val typographyLocal = TypographyLocals.typography
                    val captionStyle = (slots.consume(typographyLocal) as TypographySet).captionStyle
                    val mutedColor = AppColors.textMuted
                    AppText.render(notice, androidx.compose.foundation.layout.c_2.d(modifierRoot, 1.0f), mutedColor, 0L, null, 0L, null,
                        TextAlignValue(3), 0L, 0, false, 0, 0, captionStyle, slots, 48, 0, 65016)
                    val linksRowModifier = androidx.compose.foundation.layout.c_2.d(modifierRoot, 1.0f)
                    val centerArrangement = Arrangements.center
                    val topAlign = Alignments.verticalTop
                    // This row centres its children horizontally and aligns them to the top, so
                    // the links and separator sit in the middle of the full-width row.
                    val linksPolicy = RowPolicies.rowPolicy(centerArrangement, topAlign, slots, 6)
                    val linksKeyHash = slots.compoundKeyHash
                    val linksLocals = slots.currentLocals()
                    val linksModifier = ModifierMaterializer.materialize(linksRowModifier, slots)
                    val nodeFactory = NodeOps.nodeFactory
                    slots.startReusableNode()
                    if (slots.inserting) {
                        slots.createNode(nodeFactory)
                    } else {
                        slots.useNode()
                    }
                    val setMeasurePolicy = NodeOps.setMeasurePolicy
                    Updaters.set(setMeasurePolicy, linksPolicy, slots)
                    val setLocals = NodeOps.setLocals
                    Updaters.set(setLocals, linksLocals, slots)
                    val setKeyHash = NodeOps.setKeyHash
                    if (slots.inserting || slots.rememberedValue() != linksKeyHash) {
                        KeyHashes.update(linksKeyHash, slots, linksKeyHash, setKeyHash)
                    }
                    val setModifier = NodeOps.setModifier
                    Updaters.set(setModifier, linksModifier, slots)
                    val privacyLabel = LocalizedStrings.localizedText("Privacy Policy", "سياسة الخصوصية", "隐私政策", "سیاست حریم خصوصی", "Gizlilik Politikası", slots)
                    slots.startReplaceGroup(483351685)
                    // The Context target is read only in this branch, and it is the key for all
                    // three remembered click actions below.
                    val context = target as Context
                    val privacyChanged = slots.changed(context)
                    var privacyAction = slots.rememberedValue()
                    val emptySlot = ComposerSentinels.empty
                    // A click action is rebuilt only when the context changed since the last
                    // composition or the slot still holds the empty sentinel. For example, the
                    // first pass finds the sentinel and creates ContextClickAction(context, 10). A
                    // later pass with the same context reuses that instance, so linkText receives
                    // a stable callback.
                    if (privacyChanged || privacyAction === emptySlot) {
                        privacyAction = ContextClickAction(context, 10)
                        slots.updateRememberedValue(privacyAction)
                    }
                    val openPrivacy = privacyAction as () -> Unit
                    // This closes the replace group that wraps the remember logic, so the privacy
                    // action keeps its own slot apart from the terms and contact actions.
                    slots.end(false)
                    OnboardingScreens.linkText(privacyLabel, openPrivacy, slots, 0)
                    // The dot separator is plain caption text between the two links and is not
                    // clickable.
                    AppText.render(" · ", null, mutedColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        (slots.consume(typographyLocal) as TypographySet).captionStyle, slots, 6, 0, 65530)
                    val termsLabel = LocalizedStrings.localizedText("Terms of Service", "شروط الخدمة", "服务条款", "شرایط خدمات", "Hizmet Şartları", slots)
                    // The terms link repeats the remember pattern in its own group and builds
                    // ContextClickAction with 11 instead of 10. This keeps each link's callback
                    // independent.
                    slots.startReplaceGroup(483366055)
                    val termsChanged = slots.changed(context)
                    var termsAction = slots.rememberedValue()
                    if (termsChanged || termsAction === emptySlot) {
                        termsAction = ContextClickAction(context, 11)
                        slots.updateRememberedValue(termsAction)
                    }
                    val openTerms = termsAction as () -> Unit
                    slots.end(false)
                    OnboardingScreens.linkText(termsLabel, openTerms, slots, 0)
                    // This closes the links row, so the contact line renders as a separate
                    // full-width row beneath it.
                    slots.end(true)
                    val contactRowModifier = androidx.compose.foundation.layout.c_2.d(modifierRoot, 1.0f)
                    // The contact row reuses the centred arrangement and top alignment from the
                    // links row.
                    val contactPolicy = RowPolicies.rowPolicy(centerArrangement, topAlign, slots, 6)
                    val contactKeyHash = slots.compoundKeyHash
                    val contactLocals = slots.currentLocals()
                    val contactModifier = ModifierMaterializer.materialize(contactRowModifier, slots)
                    slots.startReusableNode()
                    if (slots.inserting) {
                        slots.createNode(nodeFactory)
                    } else {
                        slots.useNode()
                    }
                    Updaters.set(setMeasurePolicy, contactPolicy, slots)
                    Updaters.set(setLocals, contactLocals, slots)
                    if (slots.inserting || slots.rememberedValue() != contactKeyHash) {
                        KeyHashes.update(contactKeyHash, slots, contactKeyHash, setKeyHash)
                    }
                    Updaters.set(setModifier, contactModifier, slots)
                    // The "Contact:" prefix is localised. The clickable label after it is a fixed
                    // literal and is the same in every language.
                    AppText.render(LocalizedStrings.localizedText("Contact: ", "للتواصل: ", "联系：", "تماس: ", "İletişim: ", slots), null,
                        mutedColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0,
                        (slots.consume(typographyLocal) as TypographySet).captionStyle, slots, 0, 0, 65530)
                    slots.startReplaceGroup(483385282)
                    val contactChanged = slots.changed(context)
                    var contactAction = slots.rememberedValue()
                    if (contactChanged || contactAction === emptySlot) {
                        // The contact action is built with 12 and is remembered under the same
                        // context key as the other two actions.
                        contactAction = ContextClickAction(context, 12)
                        slots.updateRememberedValue(contactAction)
                    }
                    val openContact = contactAction as () -> Unit
                    slots.end(false)
                    OnboardingScreens.linkText("support@mail.example", openContact, slots, 6)
                    // This closes the contact row, which balances the second startReusableNode in
                    // this branch.
                    slots.end(true)
                }
            }
            3 -> {
                val contextScope = scope as CardScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    // Kind 3 shows a recovery-pending card: a fixed title, then one detail line
                    // chosen from the GrowthConversion target.
                    val title = LocalizedStrings.localizedText("Traffic recovery pending", "استعادة حركة البيانات قيد الانتظار", "流量恢复处理中", "بازیابی ترافیک در انتظار است", "Trafik kurtarma beklemede", slots)
                    val typographyLocal = TypographyLocals.typography
                    val titleStyle = (slots.consume(typographyLocal) as TypographySet).titleStyle
                    AppText.render(title, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, slots, 0, 0, 65530)
                    val conversion = target as GrowthConversion
                    // The detail prefers the result's message, then the status message. For
                    // example, with result null and statusMessage "queued" the detail is "queued".
                    // With both messages null, the localised refresh hint below is used.
                    val message = conversion.result?.message ?: conversion.statusMessage
                    // The group wraps the fallback because localizedText is called only when the
                    // message is null. Without it, a composable call that comes and goes would
                    // shift the slots of everything after it.
                    slots.startReplaceGroup(1105958889)
                    val detail = message
                        ?: LocalizedStrings.localizedText("Refresh later for the authoritative result.", "حدّث لاحقًا للحصول على النتيجة الموثوقة.", "请稍后刷新权威结果。", "برای نتیجه معتبر بعداً تازه‌سازی کنید.", "Yetkili sonuç için daha sonra yenileyin.", slots)
                    slots.end(false)
                    val bodyStyle = (slots.consume(typographyLocal) as TypographySet).bodyStyle
                    AppText.render(detail, null, AppColors.textSecondary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, bodyStyle, slots, 0, 0, 65530)
                }
            }
            4 -> {
                val contextScope = scope as ButtonScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    // Kind 4 labels a network-notice button from actionCode: exactly "O1" gives
                    // "Reconnect", and any other code, null included, gives "Retry".
                    val fixAction = (target as NetworkNotice).actionCode
                    if (fixAction == "O1") {
                        slots.startReplaceGroup(1257382638)
                        AppText.render(LocalizedStrings.localizedText("Reconnect", "إعادة الاتصال", "重新连接", "اتصال دوباره", "Yeniden bağlan", slots),
                            null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, slots, 0, 0, 131070)
                        slots.end(false)
                    } else {
                        slots.startReplaceGroup(1980228096)
                        // Only the Turkish variant depends on the code: "T1" selects "Tekrar dene"
                        // and every other code selects "Yeniden dene". The other four language
                        // variants stay the same.
                        AppText.render(LocalizedStrings.localizedText("Retry", "إعادة المحاولة", "重试", "تلاش دوباره",
                            if (fixAction == "T1") "Tekrar dene" else "Yeniden dene", slots),
                            null, 0L, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, null, slots, 0, 0, 131070)
                        slots.end(false)
                    }
                }
            }
            5 -> {
                val contextScope = scope as CardScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    // Kind 5 renders a notification card: title, optional summary, body and a meta
                    // line built from type, time and read state.
                    val notification = target as AppNotification
                    val title = notification.title
                    val typographyLocal = TypographyLocals.typography
                    val titleStyle = (slots.consume(typographyLocal) as TypographySet).titleStyle
                    AppText.render(title, null, AppColors.textPrimary, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, titleStyle, slots, 0, 0, 65530)
                    var summary = notification.summary
                    // Null and whitespace-only summaries both become null. For example, "   "
                    // produces no summary line instead of an empty gap.
                    if (summary == null || summary.isBlank()) {
                        summary = null
                    }
                    // The replace group keeps the conditional summary's slots isolated, so
                    // toggling between having and lacking a summary does not disturb the body and
                    // meta line below.
                    slots.startReplaceGroup(680506318)
                    if (summary != null) {
                        val captionStyle = (slots.consume(typographyLocal) as TypographySet).captionStyle
                        AppText.render(summary, null, AppColors.textMuted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, captionStyle, slots, 0, 0, 65530)
                    }
                    slots.end(false)
                    val bodyStyle = (slots.consume(typographyLocal) as TypographySet).bodyStyle
                    val secondaryColor = AppColors.textSecondary
                    AppText.render(notification.body, null, secondaryColor, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, bodyStyle, slots, 0, 0, 65530)
                    val stringsLocal = LocalizedStrings.stringsLocal
                    val type = notification.type
                    val typeLabel: String
                    // The type's ordinal maps to one of eight labels, 0 to 7, each in its own
                    // group. Any other ordinal throws the value returned by A2_2.s, so a type
                    // beyond these eight stops composition here.
                    when (type.ordinal) {
                        0 -> {
                            slots.startReplaceGroup(89029800)
                            typeLabel = LocalizedStrings.localizedText("connection", "الاتصال", "连接", "اتصال", "bağlantı", slots)
                            slots.end(false)
                        }
                        1 -> {
                            slots.startReplaceGroup(89035549)
                            typeLabel = LocalizedStrings.localizedText("network", "الشبكة", "网络", "شبکه", "ağ", slots)
                            slots.end(false)
                        }
                        2 -> {
                            slots.startReplaceGroup(89040768)
                            typeLabel = LocalizedStrings.localizedText("account", "الحساب", "账户", "حساب", "hesap", slots)
                            slots.end(false)
                        }
                        3 -> {
                            slots.startReplaceGroup(89046049)
                            typeLabel = LocalizedStrings.localizedText("system", "النظام", "系统", "سیستم", "sistem", slots)
                            slots.end(false)
                        }
                        4 -> {
                            slots.startReplaceGroup(89051293)
                            typeLabel = LocalizedStrings.localizedText("news", "الأخبار", "消息", "خبر", "haber", slots)
                            slots.end(false)
                        }
                        5 -> {
                            slots.startReplaceGroup(89056581)
                            typeLabel = LocalizedStrings.localizedText("promotion", "عرض", "活动", "پیشنهاد", "kampanya", slots)
                            slots.end(false)
                        }
                        6 -> {
                            slots.startReplaceGroup(89062079)
                            typeLabel = LocalizedStrings.localizedText("incident", "حادث", "事件", "رخداد", "olay", slots)
                            slots.end(false)
                        }
                        7 -> {
                            slots.startReplaceGroup(89067562)
                            typeLabel = LocalizedStrings.localizedText("update", "تحديث", "更新", "به‌روزرسانی", "güncelleme", slots)
                            slots.end(false)
                        }
                        else -> throw com.google.android.gms.internal.measurement.A2_2.s(89029128, slots, false)
                    }
                    // The timestamp is formatted through LocalizedStrings with the composer, so
                    // the format can follow the same locale source as the labels.
                    val timeText = LocalizedStrings.formatTimestamp(notification.createdAt, slots)
                    slots.startReplaceGroup(680525827)
                    val read = notification.read
                    // Read notifications get an empty suffix. Unread ones get " · " plus a
                    // localised "unread". The group around it keeps the conditional localizedText
                    // call in its own slot region.
                    val unreadSuffix = if (read) "" else " · " + LocalizedStrings.localizedText("unread", "غير مقروءة", "未读", "خوانده‌نشده", "okunmadı", slots)
                    slots.end(false)
                    // The meta line is the type label, time and suffix joined with " · ". For
                    // example, an unread network notification reads "network · <time> · unread",
                    // and a read one stops after the time.
                    val metaLine = typeLabel + " · " + timeText + unreadSuffix
                    val captionStyle = (slots.consume(typographyLocal) as TypographySet).captionStyle
                    // The meta line is drawn in AppColors.accent while the notification is unread
                    // and in muted text once read, so the colour and the suffix change together.
                    AppText.render(metaLine, null, if (read) AppColors.textMuted else AppColors.accent, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, captionStyle,
                        slots, 0, 0, 65530)
                }
            }
            6 -> {
                val contextScope = scope as CardScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    // Kind 6 lays out a full-width row, spaced by 8 and top-aligned, with one
                    // metric tile per entry in the target list.
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifierRoot, 1.0f)
                    val startArrangement = Arrangements.start
                    val rowPolicy = RowPolicies.rowPolicy(SpacedArrangement(8), Alignments.verticalTop, slots, 6)
                    val rowKeyHash = slots.compoundKeyHash
                    val rowLocals = slots.currentLocals()
                    val materialized = ModifierMaterializer.materialize(rowModifier, slots)
                    val nodeFactory = NodeOps.nodeFactory
                    slots.startReusableNode()
                    if (slots.inserting) {
                        slots.createNode(nodeFactory)
                    } else {
                        slots.useNode()
                    }
                    Updaters.set(NodeOps.setMeasurePolicy, rowPolicy, slots)
                    Updaters.set(NodeOps.setLocals, rowLocals, slots)
                    val setKeyHash = NodeOps.setKeyHash
                    if (slots.inserting || slots.rememberedValue() != rowKeyHash) {
                        KeyHashes.update(rowKeyHash, slots, rowKeyHash, setKeyHash)
                    }
                    Updaters.set(NodeOps.setModifier, materialized, slots)
                    // The group around the loop lets the composer track a list whose length
                    // changes between compositions. An empty list emits an empty row.
                    slots.startReplaceGroup(-1344144621)
                    for (element in (target as List<*>)) {
                        // Each element is cast to ServerEntry as it is reached, so a list holding
                        // any other type throws partway through, after earlier tiles have been
                        // emitted.
                        SpeedTestScreenKt.metricTile(element as ServerEntry, ButtonScope.itemModifier(), slots, 0)
                    }
                    slots.end(false)
                    slots.end(true)
                }
            }
            7 -> {
                val contextScope = scope as CardScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    // Kind 7 builds a centred column spaced by 8: the progress gauge in its own
                    // box, then the phase label, then a description that depends on whether a test
                    // is running.
                    val columnModifier = androidx.compose.foundation.layout.c_2.d(modifierRoot, 1.0f)
                    val centerHorizontally = Alignments.horizontalCenter
                    val startArrangement = Arrangements.start
                    val columnPolicy = ColumnPolicies.columnPolicy(SpacedArrangement(8), centerHorizontally, slots, 54)
                    val columnKeyHash = slots.compoundKeyHash
                    val columnLocals = slots.currentLocals()
                    val columnMaterialized = ModifierMaterializer.materialize(columnModifier, slots)
                    val nodeFactory = NodeOps.nodeFactory
                    slots.startReusableNode()
                    if (slots.inserting) {
                        slots.createNode(nodeFactory)
                    } else {
                        slots.useNode()
                    }
                    val setMeasurePolicy = NodeOps.setMeasurePolicy
                    Updaters.set(setMeasurePolicy, columnPolicy, slots)
                    val setLocals = NodeOps.setLocals
                    Updaters.set(setLocals, columnLocals, slots)
                    val setKeyHash = NodeOps.setKeyHash
                    if (slots.inserting || slots.rememberedValue() != columnKeyHash) {
                        KeyHashes.update(columnKeyHash, slots, columnKeyHash, setKeyHash)
                    }
                    val setModifier = NodeOps.setModifier
                    Updaters.set(setModifier, columnMaterialized, slots)
                    val gaugeModifier = androidx.compose.foundation.layout.c_2.p(androidx.compose.foundation.layout.c_2.d(modifierRoot,
                        1.0f))
                    val boxPolicy = BoxPolicies.boxPolicy(Alignments.topStart, false)
                    val boxKeyHash = slots.compoundKeyHash
                    val boxLocals = slots.currentLocals()
                    val boxMaterialized = ModifierMaterializer.materialize(gaugeModifier, slots)
                    slots.startReusableNode()
                    if (slots.inserting) {
                        slots.createNode(nodeFactory)
                    } else {
                        slots.useNode()
                    }
                    Updaters.set(setMeasurePolicy, boxPolicy, slots)
                    Updaters.set(setLocals, boxLocals, slots)
                    if (slots.inserting || slots.rememberedValue() != boxKeyHash) {
                        KeyHashes.update(boxKeyHash, slots, boxKeyHash, setKeyHash)
                    }
                    Updaters.set(setModifier, boxMaterialized, slots)
                    // Progress, phase and gaugeState all come from the same SpeedTestUiState, so
                    // the gauge and the text below always reflect one snapshot of the state.
                    val uiState = target as SpeedTestUiState
                    val progress = uiState.progress
                    val phase = uiState.phase
                    // phaseColor(phase) is computed here for the gauge and again for the label
                    // below, so both share the colour whenever a test is running.
                    SpeedTestScreenKt.progressGauge(progress, SpeedTestScreenKt.phaseColor(phase), uiState.gaugeState, slots, 0)
                    // This closes the gauge box. The phase label and description are therefore
                    // siblings of the box inside the column.
                    slots.end(true)
                    slots.startReplaceGroup(-781391074)
                    val phaseLabel: String
                    // Phase ordinals 0 to 6 map to seven labels. Any other ordinal throws the
                    // value returned by A2_2.s. The outer group opened above wraps this whole
                    // choice.
                    when (phase.ordinal) {
                        0 -> {
                            slots.startReplaceGroup(-134336932)
                            phaseLabel = LocalizedStrings.localizedText("Ready", "جاهز", "就绪", "آماده", "Hazır", slots)
                            slots.end(false)
                        }
                        1 -> {
                            slots.startReplaceGroup(-134333901)
                            phaseLabel = LocalizedStrings.localizedText("Preparing route", "جارٍ إعداد المسار", "准备线路中", "در حال آماده‌سازی مسیر", "Rota hazırlanıyor", slots)
                            slots.end(false)
                        }
                        2 -> {
                            slots.startReplaceGroup(-134329318)
                            phaseLabel = LocalizedStrings.localizedText("Measuring latency", "جارٍ قياس زمن الوصول", "测量延迟中", "در حال اندازه‌گیری تاخیر", "Gecikme ölçülüyor", slots)
                            slots.end(false)
                        }
                        3 -> {
                            slots.startReplaceGroup(-134324395)
                            phaseLabel = LocalizedStrings.localizedText("Testing download", "جارٍ اختبار التنزيل", "测试下载中", "در حال تست دانلود", "İndirme test ediliyor", slots)
                            slots.end(false)
                        }
                        4 -> {
                            slots.startReplaceGroup(-134319696)
                            phaseLabel = LocalizedStrings.localizedText("Testing upload", "جارٍ اختبار الرفع", "测试上传中", "در حال تست آپلود", "Yükleme test ediliyor", slots)
                            slots.end(false)
                        }
                        5 -> {
                            slots.startReplaceGroup(-134315104)
                            phaseLabel = LocalizedStrings.localizedText("Test complete", "اكتمل الاختبار", "测试完成", "تست کامل شد", "Test tamamlandı", slots)
                            slots.end(false)
                        }
                        6 -> {
                            slots.startReplaceGroup(-134311074)
                            phaseLabel = LocalizedStrings.localizedText("Test failed", "فشل الاختبار", "测试失败", "تست ناموفق بود", "Test başarısız", slots)
                            slots.end(false)
                        }
                        else -> throw com.google.android.gms.internal.measurement.A2_2.s(-134337511, slots, false)
                    }
                    slots.end(false)
                    val typographyLocal = TypographyLocals.typography
                    val labelStyle = (slots.consume(typographyLocal) as TypographySet).labelStyle
                    val running = uiState.running
                    // While running, the label takes the phase colour. When idle it is muted, even
                    // for the completed or failed phases.
                    AppText.render(phaseLabel, null, if (running) SpeedTestScreenKt.phaseColor(phase) else AppColors.textMuted, 0L, null, 0L, null, null, 0L, 0, false, 0, 0, labelStyle,
                        slots, 0, 0, 65530)
                    val description: String
                    // While a test runs, the description follows the phase through two nested
                    // groups, with a third opened and closed inside each case. Ordinal 0 shows the
                    // same text as the idle no-result case, and other ordinals outside 0 to 6
                    // throw.
                    if (running) {
                        slots.startReplaceGroup(726725023)
                        slots.startReplaceGroup(-163829473)
                        when (phase.ordinal) {
                            0 -> {
                                slots.startReplaceGroup(-802823037)
                                description = LocalizedStrings.localizedText("Run a test to benchmark the selected route.", "شغّل اختباراً لمعايرة المسار المحدد.", "运行测试以评估所选线路。", "برای سنجش مسیر انتخاب‌شده یک تست اجرا کن.", "Seçilen rotayı ölçmek için bir test çalıştırın.", slots)
                                slots.end(false)
                            }
                            1 -> {
                                slots.startReplaceGroup(-802891853)
                                description = LocalizedStrings.localizedText("Preparing the route and refreshing network context.", "جارٍ إعداد المسار وتحديث سياق الشبكة.", "正在准备测速线路并刷新网络上下文。", "در حال آماده‌سازی مسیر و تازه‌سازی وضعیت شبکه.", "Rota hazırlanıyor ve ağ bağlamı yenileniyor.", slots)
                                slots.end(false)
                            }
                            2 -> {
                                slots.startReplaceGroup(-802881154)
                                description = LocalizedStrings.localizedText("Measuring latency and packet loss before bandwidth sampling.", "جارٍ قياس زمن الوصول وفقدان الحزم قبل اختبار السرعة.", "正在先测量延迟和丢包，再进入带宽测试。", "ابتدا تاخیر و افت بسته اندازه‌گیری می‌شود، سپس تست سرعت ادامه می‌یابد.", "Bant genişliği örneklemesinden önce gecikme ve paket kaybı ölçülüyor.", slots)
                                slots.end(false)
                            }
                            3 -> {
                                slots.startReplaceGroup(-802867934)
                                description = LocalizedStrings.localizedText("Testing download throughput. This phase should normally advance within about 6 seconds.", "جارٍ اختبار سرعة التنزيل. يفترض أن ينتقل هذا الجزء عادةً خلال نحو 6 ثوانٍ.", "正在测试下载速度。这个阶段正常应在约 6 秒内进入下一步。", "در حال تست سرعت دانلود. این مرحله معمولاً باید حدود 6 ثانیه طول بکشد.", "İndirme hızı test ediliyor. Bu aşama normalde yaklaşık 6 saniye içinde ilerler.", slots)
                                slots.end(false)
                            }
                            4 -> {
                                slots.startReplaceGroup(-802852659)
                                description = LocalizedStrings.localizedText("Testing upload throughput. This phase should normally finish within about 4 to 5 seconds.", "جارٍ اختبار سرعة الرفع. يفترض أن يكتمل هذا الجزء عادةً خلال 4 إلى 5 ثوانٍ.", "正在测试上传速度。这个阶段正常会在约 4 到 5 秒内完成。", "در حال تست سرعت آپلود. این مرحله معمولاً طی حدود 4 تا 5 ثانیه کامل می‌شود.", "Yükleme hızı test ediliyor. Bu aşama normalde yaklaşık 4 ila 5 saniyede tamamlanır.", slots)
                                slots.end(false)
                            }
                            5 -> {
                                slots.startReplaceGroup(-802837266)
                                description = LocalizedStrings.localizedText("Test complete.", "اكتمل الاختبار.", "测速完成。", "تست کامل شد.", "Test tamamlandı.", slots)
                                slots.end(false)
                            }
                            6 -> {
                                slots.startReplaceGroup(-802830793)
                                description = LocalizedStrings.localizedText("The speed test did not complete.", "لم يكتمل اختبار السرعة.", "测速未完成。", "تست سرعت کامل نشد.", "Hız testi tamamlanamadı.", slots)
                                slots.end(false)
                            }
                            else -> throw com.google.android.gms.internal.measurement.A2_2.s(-802891541, slots, false)
                        }
                        // These two end calls close the outer pair of groups opened at the start
                        // of the running case. Each case has already closed its own innermost
                        // group.
                        slots.end(false)
                        slots.end(false)
                    } else {
                        // When idle, a stored lastResult gives "Last completed at %s." with its
                        // completedAt time. Without one, the benchmark prompt is shown instead.
                        val lastResult = uiState.lastResult
                        if (lastResult != null) {
                            slots.startReplaceGroup(726727956)
                            // The formatted timestamp is the single argument that fills %s in
                            // whichever language variant is used.
                            description = LocalizedStrings.localizedFormat("Last completed at %s.", "آخر اكتمال عند %s.", "上次完成于 %s。", "آخرین تکمیل در %s.", "Son tamamlanma: %s.",
                                arrayOf<Any?>(LocalizedStrings.formatTimestamp(lastResult.completedAt, slots)), slots, 28086)
                            slots.end(false)
                        } else {
                            slots.startReplaceGroup(726739904)
                            description = LocalizedStrings.localizedText("Run a test to benchmark the selected route.", "شغّل اختباراً لمعايرة المسار المحدد.", "运行测试以评估所选线路。", "برای سنجش مسیر انتخاب‌شده یک تست اجرا کن.", "Seçilen rotayı ölçmek için bir test çalıştırın.", slots)
                            slots.end(false)
                        }
                    }
                    val bodyStyle = (slots.consume(typographyLocal) as TypographySet).bodyStyle
                    AppText.render(description, null, AppColors.textSecondary, 0L, null, 0L, null, TextAlignValue(3), 0L, 0, false, 0, 0, bodyStyle, slots, 0,
                        0, 65018)
                    // This closes the column opened at the top of kind 7, after the description
                    // and last of all.
                    slots.end(true)
                }
            }
            // Kind 8 delegates to renderDetails and returns its Unit, so it skips the shared
            // return at the end of invoke.
            8 -> return renderDetails(scope, composer, marker)
            else -> {
                // The fallback branch renders the recently-used list header. The scope is cast to
                // LazyItemScope, so it is meant to be used as a lazy list item.
                val contextScope = scope as LazyItemScope
                val slots = composer as SlotComposer
                val changed = (marker as Number).toInt()
                if ((changed and 0x11) == 16 && slots.isSkipping()) {
                    slots.skipToGroupEnd()
                } else {
                    val headerModifier = androidx.compose.ui.platform.a_2.a(androidx.compose.foundation.layout.c_2.d(modifierRoot,
                        1.0f), "elteto.servers.recent_header")
                    // The spaceBetween arrangement pushes the section header to one end of the row
                    // and the clear button to the other.
                    val rowPolicy = RowPolicies.rowPolicy(Arrangements.spaceBetween, Alignments.verticalCenter, slots, 54)
                    val rowKeyHash = slots.compoundKeyHash
                    val rowLocals = slots.currentLocals()
                    val materialized = ModifierMaterializer.materialize(headerModifier, slots)
                    val nodeFactory = NodeOps.nodeFactory
                    slots.startReusableNode()
                    if (slots.inserting) {
                        slots.createNode(nodeFactory)
                    } else {
                        slots.useNode()
                    }
                    Updaters.set(NodeOps.setMeasurePolicy, rowPolicy, slots)
                    Updaters.set(NodeOps.setLocals, rowLocals, slots)
                    val setKeyHash = NodeOps.setKeyHash
                    if (slots.inserting || slots.rememberedValue() != rowKeyHash) {
                        KeyHashes.update(rowKeyHash, slots, rowKeyHash, setKeyHash)
                    }
                    Updaters.set(NodeOps.setModifier, materialized, slots)
                    // The header text is chosen through ServerListUi.pickText instead of
                    // LocalizedStrings, with the same five language variants in the same order.
                    ServerListUi.sectionHeader(ServerListUi.pickText("Recently Used", "المستخدمة مؤخرًا", "最近使用", "اخیراً استفاده‌شده", "Son kullanılanlar", slots), slots, 0)
                    val clearModifier = androidx.compose.ui.platform.a_2.a(modifierRoot, "elteto.servers.recent_clear")
                    val clearContent = StyleTokens.clearLabel
                    // Target is cast to a no-argument function and passed as the first argument of
                    // AppButtons.textButton, and StyleTokens.clearLabel is passed as its content.
                    // A non-function target throws here, after the header has already been
                    // emitted.
                    AppButtons.textButton(target as () -> Unit, clearModifier, false, null, null, null, clearContent, slots, 805306416, 508)
                    // This closes the header row, which balances the single startReusableNode in
                    // this branch.
                    slots.end(true)
                }
            }
        }
        // Every branch except 8 reaches this return, so invoke yields Unit whether a body was
        // emitted or skipped.
        return Unit
    }
}
