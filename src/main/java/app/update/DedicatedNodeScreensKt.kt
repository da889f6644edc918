/*
 * Renders the dedicated-node feature as Compose UI. DedicatedNodeScreen collects the
 * PromoConnectionController state and shows a dialog whose single page (intro, region picker,
 * confirm, progress or manage) is chosen by the current DedicatedScreen. While that dialog is in
 * composition, the screen keeps controller polling running. The pages only read DedicatedUiState
 * and send user actions back to the controller (selectRegion, create, connect, replaceIp, rebuild,
 * delete), so every state change comes from the controller. DedicatedCard is a separate summary
 * card, and the helpers at the end turn statuses, protocols, byte counts and country codes into
 * display text.
 */
package app.update

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.main.AppCard
import app.main.PrimaryButton
import app.main.SecondaryButton
import app.model.DedicatedNode
import app.model.DedicatedRegion
import app.model.ExpiringSoon
import app.model.InGrace
import app.model.NodeStatus
import app.model.effectiveProtocol
import app.model.expiringSoonWindow
import app.model.isConnectable
import app.model.isInProgress
import app.model.isNodeActive
import app.model.isProtocolChoiceEnabled
import app.model.parseInstant
import app.session2.DedicatedNoticeContent
import app.session2.DedicatedScreen
import app.session2.DedicatedUiState
import app.session2.DeleteNodeLabel
import app.session2.GiftUi
import app.session2.Localization
import app.session2.NoticeKind
import app.session2.PromoConnectionController
import app.theme.AppColors
import java.time.Duration
import java.time.Instant
import java.util.Locale

@Composable
internal fun ManageNode(
    state: DedicatedUiState,
    controller: PromoConnectionController,
    onConnected: (String) -> Unit,
    now: Instant,
) {
    // With no node in state the page renders nothing at all, so the MANAGE screen shows an empty
    // dialog column until the controller supplies one.
    val node = state.node ?: return
    val locale = Localization.currentLocale()

    // Looks the node's region up in the loaded catalog by id; when the catalog is null or has no
    // matching region, the raw id is uppercased instead, e.g. "eu-west" becomes "EU-WEST".
    val regionName = state.catalog?.regions?.firstOrNull {
        it.regionId == node.regionId
    }?.name ?: node.regionId.uppercase(Locale.ROOT)

    StatusRow(Localization.localizedText("Status", "الحالة", "状态", "وضعیت", "Durum"), statusText(node.status), "status")
    StatusRow(Localization.localizedText("Region", "المنطقة", "区域", "منطقه", "Bölge"), regionName, "region")
    StatusRow(protocolTitle(), protocolLabel(node.protocol), "protocol")
    // The grace deadline is preferred over the normal expiry, so an expired node shows when it
    // will be removed; if formatDate yields null for both, the Expires row is left out.
    val expiryDate = GiftUi.formatDate(node.graceUntil ?: node.expiresAt, locale)
    if (expiryDate != null) {
        StatusRow(
            Localization.localizedText(
                English = "Expires",
                Arabic = "ينتهي",
                ChineseSimplified = "到期时间",
                Persian = "انقضا",
                Turkish = "Biti\u015f",
            ),
            expiryDate,
            "expires",
        )
    }
    // Traffic usage for the node, shown as "used / quota" when a quota applies.
    val quotaBytes = node.trafficQuotaBytes
    // A zero or negative quota hides the row; e.g. 1610612736 used of 107374182400 bytes shows as
    // "1.5 GB / 100 GB" through formatTraffic.
    if (quotaBytes > 0L) {
        StatusRow(
            Localization.localizedText(
                English = "Data used",
                Arabic = "البيانات المستخدمة",
                ChineseSimplified = "流量用量",
                Persian = "داده مصرف\u200cشده",
                Turkish = "Kullanılan veri",
            ),
            "${formatTraffic(node.trafficUsedBytes)} / ${formatTraffic(quotaBytes)}",
            "traffic",
        )
    }
    // Adds the traffic-exhausted, expiry or grace, and failure notices below the status rows; it
    // needs the same now instant the caller passed in.
    ExpiryNotice(node, now)

    // The connect button appears only when the model's isConnectable accepts the node, and, like
    // every action here, it is disabled while state.busy is set.
    if (isConnectable(node)) {
        PrimaryButton(
            text = connectLabel(),
            onClick = { controller.connect(onConnected) },
            modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.manage.connect"),
            enabled = !state.busy,
        )
    }

    val remaining = node.ipChangesRemaining
    // Changing the IP needs a READY node, at least one remaining change and traffic left. A READY
    // node with changes left but exhausted traffic matches neither branch, so it shows no button
    // and no limit text.
    if (node.status == NodeStatus.READY && remaining > 0 && !node.trafficExhausted) {
        SecondaryButton(
            modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.manage.replace_ip"),
            text = Localization.localizedText(
                English = "Change IP ($remaining left)",
                Arabic = "تغيير IP (متبقٍ $remaining)",
                ChineseSimplified = "换 IP（剩余 $remaining 次）",
                Persian = "تغییر IP ($remaining باقی\u200cمانده)",
                Turkish = "IP değiştir ($remaining kaldı)",
            ),
            onClick = { controller.replaceIp() },
            enabled = !state.busy,
        )
    } else if (node.status == NodeStatus.READY && remaining <= 0) {
        Text(
            text = Localization.localizedText(
                English = "You've used all IP changes.",
                Arabic = "استخدمت كل مرات تغيير IP.",
                ChineseSimplified = "换 IP 次数已用完。",
                Persian = "همه دفعات تغییر IP استفاده شده است.",
                Turkish = "Tüm IP değiştirme haklarınızı kullandınız.",
            ),
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.testTag("elteto.dedicated.manage.ip_limit"),
        )
    }

    // Rebuild and delete are offered only for READY, EXPIRED_GRACE and FAILED nodes; for the other
    // statuses neither control is shown.
    if (node.status in listOf(NodeStatus.READY, NodeStatus.EXPIRED_GRACE, NodeStatus.FAILED)) {
        SecondaryButton(
            modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.manage.rebuild"),
            text = Localization.localizedText(
                English = "Rebuild in another region",
                Arabic = "إعادة الإنشاء في منطقة أخرى",
                ChineseSimplified = "重建（删除后重新选择区域）",
                Persian = "ساخت دوباره در منطقه دیگر",
                Turkish = "Başka bölgede yeniden oluştur",
            ),
            onClick = { controller.rebuild() },
            enabled = !state.busy,
        )
        // Delete is a plain text button with a shared label composable, so it looks lighter than
        // the rebuild button above it.
        TextButton(
            onClick = { controller.delete() },
            modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.manage.delete"),
            enabled = !state.busy,
        ) {
            DeleteNodeLabel()
        }
    }

    // In-progress statuses, as the model's isInProgress decides them, get a small spinner next to
    // the same text that the Status row shows.
    if (node.status.isInProgress()) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = AppColors.accent, strokeWidth = 2.dp)
            Text(statusText(node.status), color = AppColors.textSecondary)
        }
    }
}

/**
 * Stacks up to three independent notices: traffic exhaustion, then at most one of expiring-soon or
 * in-grace, then creation failure.
 */
@Composable
internal fun ExpiryNotice(node: DedicatedNode, now: Instant) {
    val locale = Localization.currentLocale()
    // This check stands apart from the expiry logic below, so a paused node can show both this
    // warning and an expiry notice.
    if (node.trafficExhausted) {
        Text(
            text = Localization.localizedText(
                English = "This node's data allowance is used up, so it's paused. Your other servers are not affected.",
                Arabic = "تم استهلاك بيانات هذا الخادم فتم إيقافه مؤقتًا. خوادمك الأخرى غير متأثرة.",
                ChineseSimplified = "该独享节点流量已用完，已暂停使用，其他节点不受影响。",
                Persian = "حجم داده این سرور تمام شده و متوقف شده است. سرورهای دیگر تحت تأثیر نیستند.",
                Turkish = "Bu sunucunun veri hakkı bitti ve duraklatıldı. Diğer sunucularınız etkilenmez.",
            ),
            color = AppColors.warning,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.testTag("elteto.dedicated.traffic_exhausted"),
        )
    }
    // A node in its grace period gets a removal notice; a ready node close to its end date gets an expiry notice.
    val notice: Any? = if (node.status == NodeStatus.EXPIRED_GRACE) {
        // graceUntil may be missing or unparseable, in which case removeAt is null and the generic
        // "removed soon" message is used.
        InGrace(parseInstant(node.graceUntil))
    } else {
        val expiresAt = parseInstant(node.expiresAt)
        // Only READY and REPLACING nodes can get the expiring-soon notice; other statuses, or an
        // expiry that won't parse, produce no notice.
        if (expiresAt != null && (node.status == NodeStatus.READY || node.status == NodeStatus.REPLACING)) {
            val timeLeft = Duration.between(now, expiresAt)
            // Duration.between(now, expiresAt) is negative once the expiry has passed, so an
            // overdue node gets no notice; an expiry exactly at now gives zero and still shows.
            // Beyond expiringSoonWindow, nothing is shown.
            if (!timeLeft.isNegative && timeLeft <= expiringSoonWindow) ExpiringSoon(expiresAt) else null
        } else {
            null
        }
    }
    // notice is typed Any?, so a null notice matches neither branch and nothing is drawn.
    when (notice) {
        is ExpiringSoon -> {
            // The Instant is turned back into its ISO-8601 string for formatDate; if that fails,
            // the sentence is shown with an empty date.
            val date = GiftUi.formatDate(notice.expiresAt.toString(), locale) ?: ""
            Text(
                text = Localization.localizedText(
                    English = "Your dedicated node expires on $date.",
                    Arabic = "ينتهي خادمك المخصص في $date.",
                    ChineseSimplified = "你的独享节点将于 $date 到期。",
                    Persian = "سرور اختصاصی شما در $date منقضی می\u200cشود.",
                    Turkish = "Özel sunucunuzun süresi $date tarihinde doluyor.",
                ),
                color = AppColors.warning,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("elteto.dedicated.expiring_soon"),
            )
        }
        is InGrace -> {
            // Without a removal instant, the else branch below uses the dateless wording.
            val removalDate = notice.removeAt?.let { GiftUi.formatDate(it.toString(), locale) }
            Text(
                text = if (removalDate != null) {
                    Localization.localizedText(
                        English = "Your dedicated node has expired and will be removed on $removalDate.",
                        Arabic = "انتهت صلاحية خادمك المخصص وسيُزال في $removalDate.",
                        ChineseSimplified = "独享节点已到期，将于 $removalDate 回收。",
                        Persian = "سرور اختصاصی شما منقضی شده و در $removalDate حذف می\u200cشود.",
                        Turkish = "Özel sunucunuzun süresi doldu, $removalDate tarihinde kaldırılacak.",
                    )
                } else {
                    Localization.localizedText(
                        English = "Your dedicated node has expired and will be removed soon.",
                        Arabic = "انتهت صلاحية خادمك المخصص وسيُزال قريبًا.",
                        ChineseSimplified = "独享节点已到期，即将回收。",
                        Persian = "سرور اختصاصی شما منقضی شده و به\u200cزودی حذف می\u200cشود.",
                        Turkish = "Özel sunucunuzun süresi doldu, yakında kaldırılacak.",
                    )
                },
                color = AppColors.warning,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("elteto.dedicated.in_grace"),
            )
        }
    }
    // The failure hint is red and carries no test tag, unlike the other notices.
    if (node.status == NodeStatus.FAILED) {
        Text(
            text = Localization.localizedText(
                English = "This region can't be created right now. Please choose another region.",
                Arabic = "لا يمكن الإنشاء في هذه المنطقة الآن. يرجى اختيار منطقة أخرى.",
                ChineseSimplified = "该区域暂时无法创建，请换个区域",
                Persian = "فعلاً در این منطقه نمی\u200cتوان ساخت. منطقه دیگری انتخاب کنید.",
                Turkish = "Bu bölgede şu an oluşturulamıyor. Lütfen başka bir bölge seçin.",
            ),
            color = AppColors.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The border is success-coloured only for NoticeKind.READY and warning-coloured for every other
 * kind. The test tag comes from the lowercased enum name, e.g. READY gives
 * "elteto.dedicated.notice.ready".
 */
@Composable
internal fun StatusNotice(kind: NoticeKind, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .testTag("elteto.dedicated.notice.${kind.name.lowercase(Locale.ROOT)}")
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = AppColors.cardBackground,
        border = BorderStroke(1.dp, if (kind == NoticeKind.READY) AppColors.success else AppColors.warning),
    ) {
        DedicatedNoticeContent(kind)
    }
}

/**
 * Summary card for a servers list. The whole card calls onOpen, and the connect button calls
 * onConnect directly rather than going through a controller; now defaults to the current instant
 * and is used only for the trial check.
 */
@Composable
internal fun DedicatedCard(
    state: DedicatedUiState,
    fallbackPromoUntil: String?,
    onOpen: () -> Unit,
    onConnect: () -> Unit,
    modifier: Modifier = Modifier,
    now: Instant = Instant.now(),
) {
    val locale = Localization.currentLocale()
    // A node that isNodeActive rejects is treated as absent, which hides both the protocol/status
    // line and the connect button.
    val node = state.node?.takeIf { isNodeActive(it) }
    // The state's promo date wins; the caller's fallback is used only when the state has none.
    val promoUntil = state.promoUntil ?: fallbackPromoUntil
    val expiryText = GiftUi.formatDate(promoUntil, locale)
    // The trial counts as ended once its end date has passed or cannot be read.
    val trialEnded = if (promoUntil != null) {
        val trialUntil = parseInstant(promoUntil)
        // A trial end equal to now counts as ended because isBefore is false; a null promoUntil
        // never counts as ended.
        !(trialUntil != null && now.isBefore(trialUntil))
    } else {
        false
    }
    AppCard(
        modifier = modifier
            .fillMaxWidth()
            .testTag("elteto.servers.dedicated_card")
            .clickable(onClick = onOpen),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                if (node != null) {
                    Text(
                        text = "${protocolLabel(node.protocol)} · ${statusText(node.status)}",
                        color = AppColors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The trial line depends on formatDate succeeding, so a promo date it cannot
                // format hides the line even when trialEnded is true.
                if (!expiryText.isNullOrEmpty()) {
                    Text(
                        text = if (trialEnded) trialEndedText() else freeUntilText(expiryText),
                        color = if (trialEnded) AppColors.warning else AppColors.accent,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                    )
                }
            }
            // The card's connect button has no busy check; it is shown only for an active,
            // connectable node.
            if (node != null && isConnectable(node)) {
                PrimaryButton(
                    text = connectLabel(),
                    onClick = onConnect,
                    modifier = Modifier.testTag("elteto.servers.dedicated_connect"),
                )
            }
        }
    }
}

@Composable
fun DedicatedNodeScreen(
    controller: PromoConnectionController,
    onUpgrade: () -> Unit,
    onConnect: (String) -> Unit,
    onClose: () -> Unit = {},
) {
    val uiState = controller.state.collectAsState()
    // Returning before DisposableEffect keeps polling tied to the open dialog: when the screen
    // turns CLOSED, the effect leaves composition and onDispose stops polling.
    if (uiState.value.screen == DedicatedScreen.CLOSED) {
        return
    }

    // Keyed on the controller, so handing in a different controller stops polling on the old one
    // and starts it on the new one.
    DisposableEffect(controller) {
        controller.startPolling()
        onDispose { controller.stopPolling() }
    }

    // Back presses and outside taps go to controller.back, which decides where to navigate.
    // Turning off the platform default width lets the content size itself.
    Dialog(
        onDismissRequest = controller::back,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        val state = uiState.value
        Column {
            // The controller's current screen picks the one page shown.
            when (state.screen) {
                DedicatedScreen.INTRO -> UpgradeIntro(onUpgrade = onUpgrade)
                DedicatedScreen.REGIONS -> RegionPicker(state, controller)
                DedicatedScreen.CONFIRM -> ConfirmScreen(state, controller)
                // Instant.now() is read on each recomposition, so expiry notices are re-evaluated
                // only when the state changes, not on a timer.
                DedicatedScreen.MANAGE -> ManageNode(state = state, controller = controller, onConnected = onConnect, now = Instant.now())
                // Once the promo has ended, the progress page is suppressed and the dialog shows
                // an empty column.
                DedicatedScreen.PROGRESS -> if (!state.promoEnded) {
                    ProgressScreen(state, controller, onConnect)
                }
                // The screen can't be CLOSED here because of the early return; this branch only
                // keeps the when exhaustive over DedicatedScreen.
                DedicatedScreen.CLOSED -> Unit
            }
        }
    }
}

/**
 * Static pitch page; its single action hands control to the caller's onUpgrade rather than to the
 * controller.
 */
@Composable
internal fun UpgradeIntro(onUpgrade: () -> Unit) {
    Text(
        Localization.localizedText(
            English = "A server just for you",
            Arabic = "خادم لك وحدك",
            ChineseSimplified = "一台只属于你的服务器",
            Persian = "سروری فقط برای تو",
            Turkish = "Yalnızca size ait bir sunucu",
        ),
        color = AppColors.textPrimary,
        style = MaterialTheme.typography.titleMedium,
    )
    FeatureList(
        listOf(
            Localization.localizedText(
                English = "Dedicated: only you use it",
                Arabic = "مخصص: أنت فقط تستخدمه",
                ChineseSimplified = "独享，仅你一人使用",
                Persian = "اختصاصی: فقط تو از آن استفاده می\u200cکنی",
                Turkish = "Özel: yalnızca siz kullanırsınız",
            ),
            Localization.localizedText(
                English = "Its own dedicated IP",
                Arabic = "عنوان IP مخصص له",
                ChineseSimplified = "独立公网 IP",
                Persian = "IP اختصاصی خودش",
                Turkish = "Kendine ait özel IP",
            ),
            Localization.localizedText(
                English = "Free for members during the trial period",
                Arabic = "مجاني للأعضاء خلال فترة التجربة",
                ChineseSimplified = "限免期间会员可免费创建",
                Persian = "رایگان برای اعضا در دوره آزمایشی",
                Turkish = "Deneme süresince üyelere ücretsiz",
            ),
        ),
    )
    PrimaryButton(
        text = Localization.localizedText(
            English = "Upgrade to create",
            Arabic = "قم بالترقية للإنشاء",
            ChineseSimplified = "升级会员后创建",
            Persian = "برای ساخت ارتقا دهید",
            Turkish = "Oluşturmak için yükseltin",
        ),
        onClick = onUpgrade,
        modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.intro.upgrade"),
    )
}

@Composable
internal fun ConfirmScreen(
    state: DedicatedUiState,
    controller: PromoConnectionController,
) {
    val locale = Localization.currentLocale()
    val catalog = state.catalog
    // region is null when nothing is selected or the catalog isn't loaded, and the flag-and-name
    // line is then skipped.
    val region = catalog?.regions?.firstOrNull { it.regionId == state.selectedRegionId }
    // The catalog's promo date takes precedence over the state's promoUntil.
    val promoDate = GiftUi.formatDate(catalog?.promoDate ?: state.promoUntil, locale)

    Text(
        text = Localization.localizedText(
            English = "Confirm your dedicated node",
            Arabic = "تأكيد خادمك المخصص",
            ChineseSimplified = "确认创建独享节点",
            Persian = "تأیید سرور اختصاصی",
            Turkish = "Özel sunucunuzu onaylayın",
        ),
        color = AppColors.textPrimary,
        style = MaterialTheme.typography.titleMedium,
    )
    if (region != null) {
        Text("${countryFlag(region.countryCode)}  ${region.name}", color = AppColors.textPrimary)
    }
    if (isProtocolChoiceEnabled(catalog)) {
        // effectiveProtocol resolves the user's pick against the catalog, so the shown protocol
        // may differ from state.selectedProtocol.
        val protocol = effectiveProtocol(state.selectedProtocol, catalog)
        Text(
            "${protocolTitle()}: ${protocolLabel(protocol)}",
            modifier = Modifier.testTag("elteto.dedicated.confirm.protocol"),
            color = AppColors.textPrimary,
        )
    }
    // listOfNotNull drops the free-until line when no promo date could be formatted. Without a
    // catalog, the per-person and IP-change counts fall back to 1 and 2.
    FeatureList(
        listOfNotNull(
            Localization.localizedText(
                English = "Dedicated: only you use it",
                Arabic = "مخصص: أنت فقط تستخدمه",
                ChineseSimplified = "独享，仅你一人使用",
                Persian = "اختصاصی: فقط تو از آن استفاده می\u200cکنی",
                Turkish = "Özel: yalnızca siz kullanırsınız",
            ),
            Localization.localizedText(
                English = "Its own dedicated IP",
                Arabic = "عنوان IP مخصص له",
                ChineseSimplified = "独立公网 IP",
                Persian = "IP اختصاصی خودش",
                Turkish = "Kendine ait özel IP",
            ),
            promoDate?.let { freeUntilText(it) },
            Localization.localizedText(
                English = "Up to ${catalog?.maxPerPerson ?: 1} per person",
                Arabic = "حتى ${catalog?.maxPerPerson ?: 1} لكل شخص",
                ChineseSimplified = "每人 ${catalog?.maxPerPerson ?: 1} 台",
                Persian = "حداکثر ${catalog?.maxPerPerson ?: 1} برای هر نفر",
                Turkish = "Kişi başına en fazla ${catalog?.maxPerPerson ?: 1}",
            ),
            Localization.localizedText(
                English = "Change IP up to ${catalog?.maxIpChanges ?: 2} times",
                Arabic = "تغيير IP حتى ${catalog?.maxIpChanges ?: 2} مرات",
                ChineseSimplified = "可换 IP ${catalog?.maxIpChanges ?: 2} 次",
                Persian = "تا ${catalog?.maxIpChanges ?: 2} بار تغییر IP",
                Turkish = "IP'yi en fazla ${catalog?.maxIpChanges ?: 2} kez değiştirin",
            ),
        ),
    )
    // While busy, the label switches to a progress wording and the button is disabled, so create
    // can't be sent again from here.
    PrimaryButton(
        text = if (state.busy) {
            Localization.localizedText(
                English = "Creating\u2026",
                Arabic = "جارٍ الإنشاء\u2026",
                ChineseSimplified = "正在创建\u2026",
                Persian = "در حال ساخت\u2026",
                Turkish = "Oluşturuluyor\u2026",
            )
        } else {
            Localization.localizedText(
                English = "Create",
                Arabic = "إنشاء",
                ChineseSimplified = "创建",
                Persian = "ساخت",
                Turkish = "Oluştur",
            )
        },
        onClick = controller::create,
        modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.confirm.create"),
        enabled = !state.busy,
    )
}

@Composable
internal fun ProgressScreen(
    state: DedicatedUiState,
    controller: PromoConnectionController,
    onConnected: (String) -> Unit,
) {
    val node = state.node ?: return
    // Maps the node to a zero-based index into the four titles below: CHECKING is index 2, READY
    // is 3, and other statuses use the phase's own step. For example, step 1 ticks "Allocating
    // server", spins on "Deploying" and greys out the last two.
    val step = when (node.status) {
        NodeStatus.CHECKING -> 2
        NodeStatus.READY -> 3
        else -> node.phase.step
    }
    val titles = listOf(
        Localization.localizedText("Allocating server", "تخصيص الخادم", "分配服务器", "تخصیص سرور", "Sunucu ayrılıyor"),
        Localization.localizedText("Deploying", "النشر", "部署", "استقرار", "Kuruluyor"),
        Localization.localizedText("Checking availability", "التحقق من التوفر", "检测可用", "بررسی دسترسی", "Kullanılabilirlik kontrol ediliyor"),
        Localization.localizedText("Done", "تم", "完成", "انجام شد", "Tamamlandı"),
    )

    Text(
        text = Localization.localizedText(
            English = "Setting up your dedicated node",
            Arabic = "جارٍ تجهيز خادمك المخصص",
            ChineseSimplified = "正在开通你的独享节点",
            Persian = "در حال آماده\u200cسازی سرور اختصاصی",
            Turkish = "Özel sunucunuz hazırlanıyor",
        ),
        color = AppColors.textPrimary,
        style = MaterialTheme.typography.titleMedium,
    )
    titles.forEachIndexed { index, title ->
        val completed = index < step || node.status == NodeStatus.READY
        val active = index == step && node.status != NodeStatus.READY
        Row(
            modifier = Modifier.testTag("elteto.dedicated.progress.step$index"),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (completed) {
                Icon(Icons.Filled.Check, contentDescription = null, tint = AppColors.success)
            } else if (active) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = AppColors.accent, strokeWidth = 2.dp)
            } else {
                Box(modifier = Modifier.size(20.dp).background(AppColors.border, CircleShape))
            }
            Text(
                text = title,
                color = if (completed || active) AppColors.textPrimary else AppColors.textMuted,
            )
        }
    }
    Text(
        text = Localization.localizedText(
            English = "You can leave this page. We'll keep setting it up.",
            Arabic = "يمكنك مغادرة هذه الصفحة، وسنواصل التجهيز.",
            ChineseSimplified = "可以先离开此页面，开通会继续进行。",
            Persian = "می\u200cتوانید این صفحه را ترک کنید؛ آماده\u200cسازی ادامه دارد.",
            Turkish = "Bu sayfadan ayrılabilirsiniz, kurulum devam eder.",
        ),
        color = AppColors.textSecondary,
        style = MaterialTheme.typography.bodySmall,
    )

    // A connectable node gets Connect; otherwise the user can close the dialog, and the controller
    // keeps the setup going.
    if (isConnectable(node)) {
        PrimaryButton(
            text = connectLabel(),
            onClick = { controller.connect(onConnected) },
            modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.progress.connect"),
            enabled = !state.busy,
        )
    } else {
        SecondaryButton(
            text = Localization.localizedText(
                English = "Leave for now",
                Arabic = "المغادرة الآن",
                ChineseSimplified = "先离开",
                Persian = "فعلاً خروج",
                Turkish = "Şimdilik ayrıl",
            ),
            onClick = controller::close,
            modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.progress.leave"),
        )
    }
}

@Composable
internal fun RegionPicker(
    state: DedicatedUiState,
    controller: PromoConnectionController,
) {
    Text(
        text = Localization.localizedText(
            English = "Choose a region",
            Arabic = "اختر منطقة",
            ChineseSimplified = "选择区域",
            Persian = "یک منطقه انتخاب کنید",
            Turkish = "Bölge seçin",
        ),
        color = AppColors.textPrimary,
        style = MaterialTheme.typography.titleMedium,
    )

    val catalog = state.catalog
    // The spinner shows only when nothing has been loaded yet; a reload with an existing catalog
    // keeps listing the old regions.
    if (state.regionsLoading && catalog == null) {
        CircularProgressIndicator(color = AppColors.accent)
    } else if (catalog == null || catalog.regions.isEmpty()) {
        Text(
            text = Localization.localizedText(
                English = "No regions are available right now. Please try again later.",
                Arabic = "لا توجد مناطق متاحة الآن. حاول لاحقًا.",
                ChineseSimplified = "暂时没有可选区域，请稍后再试。",
                Persian = "فعلاً منطقه\u200cای در دسترس نیست. بعداً دوباره امتحان کنید.",
                Turkish = "Şu anda uygun bölge yok. Lütfen daha sonra tekrar deneyin.",
            ),
            color = AppColors.textSecondary,
        )
    } else {
        val regions = catalog.regions
        regions.forEach { region ->
            RegionItem(region, region.regionId == state.selectedRegionId) {
                controller.selectRegion(region)
            }
        }
    }

    // Protocol picker: shown only when the catalog enables a protocol choice.
    if (isProtocolChoiceEnabled(catalog)) {
        ProtocolPicker(
            selected = state.selectedProtocol,
            onSelect = controller::selectProtocol,
        )
    }

    // After the promo ends, the Next button is replaced by the trial-ended notice, so there is no
    // way forward to the confirm page.
    if (state.promoEnded) {
        Text(
            text = trialEndedText(),
            color = AppColors.warning,
        )
    } else {
        // Next stays disabled until a region id is selected; proceedToConfirm does the rest.
        PrimaryButton(
            text = Localization.localizedText(
                English = "Next",
                Arabic = "التالي",
                ChineseSimplified = "下一步",
                Persian = "بعدی",
                Turkish = "İleri",
            ),
            onClick = controller::proceedToConfirm,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("elteto.dedicated.regions.next"),
            enabled = state.selectedRegionId != null,
        )
    }
}

/**
 * Disables clicks for unavailable regions but still draws the accent border and tick if such a
 * region is already the selected one.
 */
@Composable
internal fun RegionItem(region: DedicatedRegion, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.dedicated.region.${region.regionId}")
            .clickable(enabled = region.available, onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = AppColors.cardBackground,
        border = BorderStroke(1.dp, if (selected) AppColors.accent else AppColors.border),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(countryFlag(region.countryCode), style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(region.name, color = AppColors.textPrimary)
                if (region.hint.isNotEmpty()) {
                    Text(region.hint, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                }
                if (!region.available) {
                    Text(
                        Localization.localizedText(
                            English = "Temporarily unavailable",
                            Arabic = "غير متاح مؤقتًا",
                            ChineseSimplified = "暂时不可用",
                            Persian = "موقتاً در دسترس نیست",
                            Turkish = "Geçici olarak kullanılamıyor",
                        ),
                        color = AppColors.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The selected tick takes priority over the unavailable dot; an available, unselected
            // region shows neither.
            if (selected) {
                Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = AppColors.accent)
            } else if (!region.available) {
                Box(modifier = Modifier.size(16.dp).background(AppColors.border, CircleShape))
            }
        }
    }
}

/**
 * Each string gets a green tick row; the trailing 4.dp spacer sits after the column, so callers
 * get that gap below the list.
 */
@Composable
internal fun FeatureList(items: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEach { text ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(18.dp), tint = AppColors.success)
                Text(text, color = AppColors.textPrimary)
            }
        }
    }
    Spacer(modifier = Modifier.height(4.dp))
}

/**
 * The tag suffix is appended to the manage prefix, e.g. "region" gives
 * "elteto.dedicated.manage.region".
 */
@Composable
internal fun StatusRow(label: String, value: String, tag: String) {
    Row(
        modifier = Modifier.fillMaxWidth().testTag("elteto.dedicated.manage.$tag"),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = AppColors.textSecondary)
        Text(value, color = AppColors.textPrimary)
    }
}

/**
 * Offers a fixed pair of lowercase codes. selected is compared by exact string equality, so only
 * the exact code "vless" or "wireguard" gets the highlight.
 */
@Composable
internal fun ProtocolPicker(
    selected: String,
    onSelect: (String) -> Unit,
) {
    Text(
        text = protocolTitle(),
        modifier = Modifier
            .padding(top = 8.dp)
            .testTag("elteto.dedicated.protocol.title"),
        color = AppColors.textPrimary,
        style = MaterialTheme.typography.titleSmall,
    )

    listOf("vless", "wireguard").forEach { code ->
        val isSelected = selected == code
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("elteto.dedicated.protocol.$code")
                .clickable(onClick = { onSelect(code) }),
            shape = RoundedCornerShape(16.dp),
            color = AppColors.cardBackground,
            border = BorderStroke(
                1.dp,
                if (isSelected) AppColors.accent else AppColors.border,
            ),
        ) {
            Row(
                modifier = Modifier
                    .padding(12.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = protocolLabel(code),
                    color = AppColors.textPrimary,
                )
                if (isSelected) {
                    Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = AppColors.accent)
                }
            }
        }
    }

    Text(
        text = Localization.localizedText(
            English = "The protocol can't be changed after creation. To switch, delete the node and create a new one.",
            Arabic = "لا يمكن تغيير البروتوكول بعد الإنشاء. للتبديل، احذف الخادم وأنشئ واحدًا جديدًا.",
            ChineseSimplified = "创建后不能更改协议；如需更换，请删除后重新创建。",
            Persian = "پروتکل پس از ساخت قابل تغییر نیست. برای تغییر، سرور را حذف و دوباره بسازید.",
            Turkish = "Protokol oluşturulduktan sonra değiştirilemez. Değiştirmek için sunucuyu silip yeniden oluşturun.",
        ),
        color = AppColors.textSecondary,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun protocolTitle(): String = Localization.localizedText(
        English = "Protocol",
        Arabic = "البروتوكول",
        ChineseSimplified = "协议",
        Persian = "پروتکل",
        Turkish = "Protokol",
    )

/**
 * Trims and lowercases before matching, so " WireGuard " gives "WireGuard". Any other value is
 * uppercased without trimming, e.g. "trojan" gives "TROJAN".
 */
internal fun protocolLabel(protocol: String): String = when (protocol.trim().lowercase(Locale.ROOT)) {
    "vless" -> "VLESS"
    "wireguard" -> "WireGuard"
    else -> protocol.uppercase(Locale.ROOT)
}

@Composable
internal fun connectLabel(): String = Localization.localizedText(
    English = "Connect",
    Arabic = "اتصال",
    ChineseSimplified = "连接",
    Persian = "اتصال",
    Turkish = "Bağlan",
)

/**
 * Exhaustive over NodeStatus, so adding a status needs a new branch here. The positional arguments
 * follow the same English, Arabic, Chinese, Persian, Turkish order as the named calls elsewhere.
 */
@Composable
internal fun statusText(status: NodeStatus): String = when (status) {
    NodeStatus.CREATING -> Localization.localizedText("Creating", "قيد الإنشاء", "创建中", "در حال ساخت", "Oluşturuluyor")
    NodeStatus.CHECKING -> Localization.localizedText("Checking", "قيد الفحص", "检测中", "در حال بررسی", "Kontrol ediliyor")
    NodeStatus.READY -> Localization.localizedText("Ready", "جاهز", "可用", "آماده", "Hazır")
    NodeStatus.FAILED -> Localization.localizedText("Creation failed", "فشل الإنشاء", "创建失败", "ساخت ناموفق بود", "Oluşturulamadı")
    NodeStatus.REPLACING -> Localization.localizedText("Changing IP", "جارٍ تغيير IP", "更换 IP 中", "در حال تغییر IP", "IP değiştiriliyor")
    NodeStatus.DELETING -> Localization.localizedText("Deleting", "جارٍ الحذف", "删除中", "در حال حذف", "Siliniyor")
    NodeStatus.EXPIRED_GRACE -> Localization.localizedText("Expired", "منتهي", "已到期", "منقضی", "Süresi doldu")
    NodeStatus.UPDATING -> Localization.localizedText("Updating", "قيد التحديث", "更新中", "در حال به\u200cروزرسانی", "Güncelleniyor")
}

/**
 * Shared by the card, the confirm list and anything else that needs the trial end; the date must
 * already be formatted.
 */
@Composable
internal fun freeUntilText(date: String): String =
    Localization.localizedText(
        English = "Free to try until $date",
        Arabic = "تجربة مجانية حتى $date",
        ChineseSimplified = "限时免费体验至 $date",
        Persian = "آزمایش رایگان تا $date",
        Turkish = "$date tarihine kadar ücretsiz deneyin",
    )

/**
 * Shown both on the card once the trial date has passed and in the region picker when promoEnded
 * is set.
 */
@Composable
internal fun trialEndedText(): String =
    Localization.localizedText(
        English = "The free trial has ended. New dedicated nodes can't be created for now.",
        Arabic = "انتهت التجربة المجانية. لا يمكن إنشاء خوادم مخصصة جديدة حاليًا.",
        ChineseSimplified = "限时免费体验已结束，暂时不能新建独享节点。",
        Persian = "دوره آزمایش رایگان تمام شد. فعلاً نمی\u200cتوان سرور اختصاصی جدید ساخت.",
        Turkish = "Ücretsiz deneme sona erdi. Şu an yeni özel sunucu oluşturulamaz.",
    )

internal fun formatTraffic(bytes: Long): String {
    // Divides by 1024³, so 1610612736 bytes becomes 1.5.
    val gib = bytes / (1024.0 * 1024.0 * 1024.0)
    // Zero and values of 10 or more are truncated to whole numbers (12.7 gives "12 GB"); values in
    // between keep one decimal with a root-locale dot, e.g. "1.5 GB".
    return if (gib >= 10 || gib == 0.0) "${gib.toLong()} GB"
    else String.format(Locale.ROOT, "%.1f GB", gib)
}

// Turns a two-letter country code into its flag emoji (regional indicator symbols); anything else gets a globe.
internal fun countryFlag(code: String): String {
    // Trimming and uppercasing lets " us " work like "US".
    val normalized = code.trim().uppercase(Locale.ROOT)
    // Anything other than exactly two ASCII letters, such as "USA" or "U1", falls back to the
    // globe.
    if (normalized.length != 2 || normalized.any { it !in 'A'..'Z' }) {
        return "🌐"
    }
    // Each letter is shifted onto the regional indicator block: 'U' is 20 past 'A', giving U+1F1E6
    // + 20 = U+1F1FA. Character.toChars builds the surrogate pair that this code point needs.
    return normalized
        .map { char -> String(Character.toChars(char.code + 0x1F1E6 - 'A'.code)) }
        .joinToString("")
}
