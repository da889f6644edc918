/*
 * Provides the shared helpers behind a VPN client's route and account screens: localized prompt
 * texts, quota and subscription checks, version comparison, protocol and route choice, boost lease
 * parsing and timer state, and traffic milestone tracking. Most functions read a ProfileInfo,
 * GroupedServer or state snapshot and return a new value or a copy instead of assigning into their
 * arguments. Traffic state moves forward only through returned values: withPeakUsage, withAddedTag
 * and the TunnelTrafficShadowUpdate built by evaluateTrafficAlert. pickRouteCandidate depends on
 * selectRoute, which depends on the filter and priority helpers, so the protocol support rules
 * live in one place. parseConnectionLease and getStringClaim validate lease JSON together, and
 * isLeaseStillValid parses a stored record again to check it against a binding.
 */
package app.model

import app.queue.TaskQueue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.time.Instant
import java.time.OffsetDateTime
import java.util.Locale

/**
 * A singleton whose fields are fixed texts. Its functions work only from their arguments, apart
 * from reading the wall clock in resolvePromoState, the default locale in resolveLocalizedValue,
 * and the queue passed to requestWithDefaults.
 */
object RouteHelper {
    /**
     * Each LadderCopy below holds one message in English, Arabic, Chinese, Persian and Turkish,
     * given through the constructor's named arguments.
     */
    val vipConnectedHint = LadderCopy(
        en = "VIP routes can connect right away",
        ar = "مسارات VIP متاحة للاتصال فورًا",
        zh = "VIP 线路可立即连接",
        fa = "مسیرهای VIP فوراً وصل می‌شوند",
        tr = "VIP rotalar hemen bağlanabilir",
    )

    val freeRoutesUnavailable = LadderCopy(
        en = "Can't connect to free routes right now. Please try again later, or use VIP routes.",
        ar = "يتعذر الاتصال بالمسارات المجانية حاليًا. أعد المحاولة لاحقًا أو استخدم مسارات VIP.",
        zh = "暂时无法连接免费线路，请稍后重试，或使用 VIP 线路。",
        fa = "فعلاً اتصال به مسیرهای رایگان ممکن نیست. بعداً دوباره تلاش کنید یا از مسیرهای VIP استفاده کنید.",
        tr = "Şu anda ücretsiz rotalara bağlanılamıyor. Daha sonra tekrar deneyin veya VIP rotaları kullanın.",
    )

    val vipAllowanceUsedUp = LadderCopy(
        en = "VIP allowance used up",
        ar = "نفدت حصة VIP",
        zh = "VIP 高速额度已用完",
        fa = "سهمیه VIP تمام شد",
        tr = "VIP kotası doldu",
    )

    /**
     * Returned unchanged by vipAllowanceExhaustedCopy, so callers can use either name for the same
     * object.
     */
    val vipAllowanceExhaustedMessage = LadderCopy(
        en = "Your VIP high-speed allowance for this cycle is used up. You can keep using free servers, or upgrade for more allowance.",
        ar = "نفدت حصة VIP عالية السرعة لهذه الدورة. يمكنك مواصلة استخدام الخوادم المجانية أو الترقية للحصول على حصة أكبر.",
        zh = "本周期 VIP 高速额度已用完，可继续使用免费节点，或升级获取更多额度。",
        fa = "سهمیه پرسرعت VIP این دوره تمام شده است. می‌توانید از سرورهای رایگان استفاده کنید یا برای سهمیه بیشتر ارتقا دهید.",
        tr = "Bu dönemin VIP yüksek hız kotası doldu. Ücretsiz sunucuları kullanmaya devam edebilir veya daha fazla kota için yükseltebilirsiniz.",
    )

    val upgradeAction = LadderCopy(en = "Upgrade", ar = "", zh = "", fa = "", tr = "")
    val useFreeServers = LadderCopy(
        en = "Use free servers",
        ar = "استخدم الخوادم المجانية",
        zh = "使用免费节点",
        fa = "استفاده از سرورهای رایگان",
        tr = "Ücretsiz sunucuları kullan",
    )

    val routeUnavailableMessage = LadderCopy(
        en = "This route can't connect right now. Turn on automatic selection and we'll find an available route for you.",
        ar = "يتعذر الاتصال بهذا المسار حاليًا. فعّل الاختيار التلقائي وسنجد لك مسارًا متاحًا.",
        zh = "这条线路暂时连不上。开启自动选择，我们会帮你找到可用线路。",
        fa = "این مسیر فعلاً وصل نمی‌شود. انتخاب خودکار را روشن کنید تا یک مسیر در دسترس برایتان پیدا کنیم.",
        tr = "Bu rotaya şu anda bağlanılamıyor. Otomatik seçimi açın, sizin için kullanılabilir bir rota bulalım.",
    )

    val enableAutoSelection = LadderCopy(
        en = "Turn on automatic selection",
        ar = "تفعيل الاختيار التلقائي",
        zh = "开启自动选择",
        fa = "روشن کردن انتخاب خودکار",
        tr = "Otomatik seçimi aç",
    )

    val upgradeToVip = LadderCopy(
        en = "Upgrade to VIP",
        ar = "الترقية إلى VIP",
        zh = "",
        fa = "ارتقا به VIP",
        tr = "",
    )
    val cancelAction = LadderCopy(en = "Cancel", ar = "", zh = "", fa = "", tr = "İptal")

    /**
     * True only when the provider is exactly "stripe" and the extra field is exactly
     * "card_subscription". Neither value is trimmed or lowercased, and a missing key compares as
     * null, which gives false.
     */
    fun isStripeCardSubscription(p: ProfileInfo) =
        p.premiumPaidProvider == "stripe" &&
            p.extraFields["premium_paid_stripe_kind"] == "card_subscription"

    /**
     * When trafficState is present, its isExhausted is the whole answer and the quota numbers are
     * never compared. Otherwise the user is over quota only when the limit is positive and usage
     * has reached it: limit 1000 with 1000 used gives true, and a limit of 0 always gives false.
     */
    fun isOverQuota(p: ProfileInfo): Boolean {
        p.trafficState?.let { return it.isExhausted }
        return !isQuotaSuspended(p) && getQuotaLimit(p) > 0L && getQuotaUsed(p) >= getQuotaLimit(p)
    }

    /**
     * Only trafficState can mark the quota as unlimited, and a missing trafficState counts as not
     * suspended.
     */
    fun isQuotaSuspended(p: ProfileInfo) = p.trafficState?.isUnlimited == true

    /**
     * The fallback applies per field, so the limit can come from trafficState while usage comes
     * from the profile, or the other way round.
     */
    fun getQuotaLimit(p: ProfileInfo) = p.trafficState?.trafficLimit ?: p.trafficLimit

    fun getQuotaUsed(p: ProfileInfo) = p.trafficState?.trafficUsed ?: p.trafficUsed

    /**
     * The isNotEmpty guard matters because all on an empty list is true. Without it, a server with
     * no protocols would count as WireGuard-only. Names are matched without regard to case.
     */
    fun isWireguardOnly(server: GroupedServer): Boolean =
        server.protocols.isNotEmpty() &&
            server.protocols.all { it.protocol.equals("wireguard", ignoreCase = true) }

    /**
     * Returns null when the trimmed text fails the pattern or any piece is not a whole Long. Text
     * after '+' and after the first '-' is dropped first, so a prerelease parses the same as its
     * release. Results with fewer than three pieces are padded with zeros, so a two-piece version
     * gets a trailing 0.
     */
    fun parseVersionParts(value: String): List<Long>? {
        val normalized = value.trim()
        if (!Regex("").matches(normalized)) return null
        val parts = normalized.substringBefore('+').substringBefore('-')
            .split(*charArrayOf())
            .map { it.toLongOrNull() ?: return null }
        return parts + List(3 - parts.size) { 0L }
    }

    /**
     * Compares position by position over left's length, and the first difference decides: [1,2,0]
     * against [1,3,0] returns a negative value at index 1. right must have at least as many
     * entries as left. Any extra entries in right are ignored, and an equal prefix gives 0.
     */
    fun compareLongLists(left: List<Long>, right: List<Long>): Int {
        for (index in left.indices) {
            val compared = left[index].compareTo(right[index])
            if (compared != 0) return compared
        }
        return 0
    }

    /**
     * Matching ignores case. A protocol outside the three listed comes back as its name in upper
     * case, so "openvpn" becomes "OPENVPN".
     */
    fun protocolLabel(protocol: String): String =
        when (protocol.lowercase()) {
            "wireguard", "vless", "hysteria2" -> ""
            else -> protocol.uppercase()
        }

    /**
     * The text must carry a UTC offset, because OffsetDateTime.parse rejects local timestamps. Any
     * parse failure is caught and turned into null.
     */
    fun parseIsoToEpochMillis(value: String): Long? {
        return runCatching {
            OffsetDateTime.parse(value).toInstant().toEpochMilli()
        }.getOrNull()
    }

    /**
     * The input is trimmed and lowercased before matching. Null, unknown words and the purchase or
     * unlimited names all map to NONE, so only plan and promo sources count as premium.
     */
    fun parseSubscriptionKind(value: String?): PremiumAccessSource {
        return when (value?.trim()?.lowercase()) {
            "backend_plan", "paid" -> PremiumAccessSource.BACKEND_PLAN
            "active_promo", "promotion", "promo" -> PremiumAccessSource.ACTIVE_PROMO
            "local_purchase", "traffic_state_unlimited", "unlimited", "purchase" -> PremiumAccessSource.NONE
            else -> PremiumAccessSource.NONE
        }
    }

    fun vipAllowanceExhaustedCopy(): LadderCopy = vipAllowanceExhaustedMessage

    /**
     * A city is used only when getCityName accepts the location. A non-blank trimmed detail is
     * joined after the city. Without a detail, the naming's fallbackLabel takes priority over the
     * city. With no usable city the result is fallbackLabel, which may be null.
     */
    fun getLocationLabel(server: ServerDisplay): String? {
        val naming = server.naming
        server.location?.let { l -> getCityName(l)?.let { city ->
            val detail = naming?.detail?.trim()?.takeIf { it.isNotEmpty() }
            return if (detail != null) {
                city + "" + detail
            } else {
                naming?.fallbackLabel ?: city
            }
        } }
        return naming?.fallbackLabel
    }

    /**
     * Returns the trimmed localized city only when precision is exactly "city" and the name is not
     * blank. Region-level or country-level locations yield null.
     */
    fun getCityName(location: ServerDisplayLocation): String? =
        location.cityLocalized?.trim()
            ?.takeIf { it.isNotEmpty() && location.precision == "city" }

    /**
     * The kind is trimmed and lowercased and then matched against the fixed list, so "
     * Card_Subscription " returns "card_subscription". A null or unlisted kind returns null.
     */
    fun matchCardPlanKind(kind: String?): String? =
        listOf(
            "card_subscription",
            "card_subscription_monthly",
            "card_subscription_quarterly",
            "card_subscription_annual",
            "alipay_30_day",
        ).firstOrNull { it == kind?.trim()?.lowercase() }

    /**
     * Only the primary subtag, the text before the first '-', is lowercased and checked. Tags in
     * the set get the localized free-section title, and all others get the English fallback.
     */
    fun getFreeServerLabel(languageTag: String): String =
        if (languageTag.substringBefore('-').lowercase() in setOf("", "", "", "")) {
            getSectionTitle("free_shared_nodes", languageTag)
        } else {
            "Free server"
        }

    /**
     * The dedicated key has its own titles. Every other key goes to the shared branch, where only
     * "free_shared_nodes" gets the free title and any other key gets the VIP title.
     */
    fun getSectionTitle(sectionKey: String, languageTag: String): String {
        if (sectionKey == "dedicated_nodes") {
            return when (languageTag.substringBefore('-').lowercase()) {
                "" -> "خادمي المخصص"
                "" -> "سرور اختصاصی من"
                "" -> "Özel Sunucum"
                "" -> "我的独享节点"
                else -> "My Dedicated Node"
            }
        }
        return when (languageTag.substringBefore('-').lowercase()) {
            "" -> if (sectionKey == "free_shared_nodes") "الخوادم المجانية" else ""
            "" -> if (sectionKey == "free_shared_nodes") "سرورهای رایگان" else "سرورهای VIP"
            "" -> if (sectionKey == "free_shared_nodes") "Ücretsiz Sunucular" else "VIP Sunucular"
            "" -> if (sectionKey == "free_shared_nodes") "" else ""
            else -> if (sectionKey == "free_shared_nodes") "Free Nodes" else "VIP Nodes"
        }
    }

    /**
     * Null becomes an empty string, so callers never need a null check.
     */
    fun uppercaseTrimmed(value: String?): String = value?.trim()?.uppercase().orEmpty()

    /**
     * Returns null when the value is null, empty or only whitespace.
     */
    fun uppercaseTrimmedOrNull(value: String?): String? =
        uppercaseTrimmed(value).takeIf { it.isNotEmpty() }

    /**
     * Map keys and the tag are both lowercased and '_' is turned into '-', so "pt_BR" and "pt-br"
     * match. When two keys normalize to the same text, mapKeys keeps the later one. Candidates are
     * tried in order: the full tag, the derived locale key, the bare language, then the last fixed
     * key. The first non-blank entry wins, and source is returned when none match.
     */
    fun resolveLocalized(source: String, languageTag: String, localized: Map<String, String>?): String {
        val entries = (localized ?: emptyMap()).mapKeys { (key, _) ->
            key.lowercase().replace('_', '-')
        }
        val normalized = languageTag.lowercase().replace('_', '-')
        val locale = Locale.forLanguageTag(normalized).language.ifBlank {
            "" + Locale.forLanguageTag(normalized).script.ifBlank {
                if (Locale.forLanguageTag(normalized).country in setOf("", "", "")) "Hant" else "Hans"
            }
        }.lowercase()
        val candidates = listOf(
            normalized,
            locale,
            Locale.forLanguageTag(normalized).language.lowercase(),
            "",
        )
        return candidates.firstNotNullOfOrNull { key ->
            entries[key]?.takeIf { it.isNotBlank() }
        } ?: source
    }

    /**
     * Unlike resolveLocalized, these lookups use exact, case-sensitive keys with no '_' to '-'
     * rewriting. An empty or null map returns value before the locale is read.
     */
    fun resolveLocalizedValue(
        value: String,
        preferredLanguage: String?,
        translations: Map<String, String>?,
    ): String {
        val displayName = translations ?: emptyMap()
        if (displayName.isEmpty()) return value
        // A null, blank or "system" preference falls back to the device's default locale tag.
        val preferred = if (preferredLanguage.isNullOrBlank() || preferredLanguage == "system") {
            Locale.getDefault().toLanguageTag()
        } else {
            preferredLanguage
        }
        // Locale.US keeps the lowercasing independent of the device locale, so a Turkish default
        // locale cannot change how 'I' is lowercased.
        val lowered = preferred.lowercase(Locale.US)
        val normalized = when {
            lowered.startsWith("") -> "zh-Hans"
            lowered.startsWith("") -> ""
            else -> preferred
        }
        // An exact match on the chosen key wins first, then the two fixed keys, and finally the
        // untranslated value.
        return displayName[normalized]
            ?: displayName[""]
            ?: displayName["zh-Hans"]
            ?: value
    }

    fun localizeName(language: String?, value: GroupedServer): String =
        resolveLocalizedValue(value.name, language, value.nameI18n)

    fun isOnlineRoute(server: GroupedServer): Boolean = server.status == "online"

    /**
     * The category counts only for display schema version 1, and a missing display gives false.
     */
    fun isDedicatedRoute(server: GroupedServer): Boolean =
        server.display?.let { it.schemaVersion == 1 && it.category == "dedicated" } == true

    /**
     * A route that is neither dedicated nor free-shared is treated as a regular route by
     * pickRouteCandidate.
     */
    fun isFreeSharedRoute(server: GroupedServer): Boolean =
        server.display?.let { it.schemaVersion == 1 && it.category == "free_shared" } == true

    /**
     * The status match is exact and case-sensitive, while the protocol name check ignores case.
     */
    fun filterOnlineSupported(server: GroupedServer): List<ServerProtocolEntry> =
        server.protocols.filter { it.status == "online" }.filter { isSupportedProtocol(it) }

    /**
     * Keeps supported protocols whatever their status. selectRoute uses this list only when no
     * online one exists.
     */
    fun filterSupported(server: GroupedServer): List<ServerProtocolEntry> =
        server.protocols.filter { isSupportedProtocol(it) }

    /**
     * Lower numbers win in selectRoute, so vless is preferred over wireguard, and wireguard over
     * hysteria2. Unknown protocols sort last.
     */
    fun protocolPriority(protocol: ServerProtocolEntry): Int =
        when (protocol.protocol.lowercase()) {
            "vless" -> 0
            "wireguard" -> 1
            "hysteria2" -> 2
            else -> Int.MAX_VALUE
        }

    fun isSupportedProtocol(protocol: ServerProtocolEntry): Boolean =
        listOf("vless", "wireguard", "hysteria2").contains(protocol.protocol.lowercase())

    /**
     * Each of the four parts must have one to three digits and a value of at most 255. Leading
     * zeros are accepted, so "010" passes.
     */
    fun isIpv4Literal(value: String): Boolean {
        val parts = value.split(*charArrayOf())
        if (parts.size != 4) return false
        return parts.all { part ->
            part.length in 1..3 && part.all { it.isDigit() } && part.toInt() <= 255
        }
    }

    /**
     * Premium means any access source other than NONE. The VIP page opens whenever traffic is
     * exhausted. A traffic extension is offered only when traffic is exhausted without premium,
     * and the regular purchase is offered whenever there is no premium. So exhausted with a promo
     * opens the VIP page only, while exhausted with no premium sets all three flags.
     */
    fun buildSessionUiState(
        subscription: SubscriptionState,
        traffic: TrafficSyncState,
    ): PremiumAccessSnapshot {
        val accessSource = subscription.accessSource
        val hasPremiumAccess = accessSource != PremiumAccessSource.NONE
        val shouldOpenVipPage = traffic.isTrafficExhausted
        val shouldOrderTrafficExtension = traffic.isTrafficExhausted && !hasPremiumAccess
        val trafficUnlimited = traffic.cachedTrafficIsUnlimited
        return PremiumAccessSnapshot(
            hasPremiumAccess = hasPremiumAccess,
            accessSource = accessSource,
            trafficUnlimited = trafficUnlimited,
            shouldOpenVipPage = shouldOpenVipPage,
            shouldOrderTrafficExtension = shouldOrderTrafficExtension,
            shouldOpenRegularPurchase = !hasPremiumAccess,
        )
    }

    /**
     * The promo is valid only when the flag is set and the expiry parses to a time strictly after
     * now. A valid promo keeps the given kind unless that kind is null or NONE, in which case it
     * becomes ACTIVE_PROMO. An invalid promo always yields NONE and a null expiry. The wall clock
     * is read on every call, so the same input can stop counting as valid later.
     */
    fun resolvePromoState(
        promoActive: Boolean,
        promoExpiresAtRaw: String?,
        subscriptionKind: PremiumAccessSource?,
    ): PromoAccessSnapshot {
        val nowMillis = System.currentTimeMillis()
        val hasValidPromo = promoActive && promoExpiresAtRaw != null &&
            parseIsoToEpochMillis(promoExpiresAtRaw)?.let { it > nowMillis } == true
        return PromoAccessSnapshot(
            hasValidPromo = hasValidPromo,
            expiresAt = if (hasValidPromo) promoExpiresAtRaw else null,
            accessSource = if (hasValidPromo) {
                subscriptionKind?.takeIf { it != PremiumAccessSource.NONE } ?: PremiumAccessSource.ACTIVE_PROMO
            } else {
                PremiumAccessSource.NONE
            },
        )
    }

    /**
     * An unparseable current version never forces an upgrade: the result is OPTIONAL only if the
     * recommended version parses. An unparseable minimum or recommended version is ignored. FORCE
     * is checked before OPTIONAL, so current [1,2,0] with minimum [1,3,0] gives FORCE even when a
     * newer version is also recommended.
     */
    fun resolveUpgradeRequirement(
        currentVersion: String,
        recommendedVersion: String?,
        minimumVersion: String?,
        forceUpgrade: Boolean,
    ): UpgradeRequirement {
        val current = parseVersionParts(currentVersion)
        val recommended = recommendedVersion?.let(::parseVersionParts)
        val minimum = minimumVersion?.let(::parseVersionParts)
        if (current == null) {
            return if (recommended != null) {
                UpgradeRequirement.OPTIONAL
            } else {
                UpgradeRequirement.NONE
            }
        }
        if (forceUpgrade || minimum?.let { compareLongLists(current, it) < 0 } == true) {
            return UpgradeRequirement.FORCE
        }
        if (recommended?.let { compareLongLists(current, it) < 0 } == true) {
            return UpgradeRequirement.OPTIONAL
        }
        return UpgradeRequirement.NONE
    }

    /**
     * Any exception, such as malformed JSON or an expires_at that Instant.parse rejects, becomes
     * null through runCatching. Each missing or invalid field returns null early from the
     * function. Every string claim must be a non-blank JSON string, and expires_at must be in the
     * ISO instant form.
     */
    fun parseConnectionLease(raw: String): BoostConnectionBinding? = runCatching {
        val parsed = Json.parseToJsonElement(raw) as? JsonObject ?: return null
        val generation = parsed["connection_generation"] as? JsonPrimitive ?: return null
        // A quoted number is rejected even when its text is numeric. The generation must be a bare
        // JSON number that fits a positive Long, so 0 and negative values also give null.
        if (generation.isString) return null
        val generationValue = generation.longOrNull?.takeIf { it > 0L } ?: return null
        BoostConnectionBinding(
            leaseId = getStringClaim(parsed, "lease_id") ?: return null,
            grantId = getStringClaim(parsed, "grant_id") ?: return null,
            connectionGeneration = generationValue,
            product = getStringClaim(parsed, "product") ?: return null,
            environment = getStringClaim(parsed, "environment") ?: return null,
            expiresAtMillis = Instant.parse(getStringClaim(parsed, "expires_at") ?: return null).toEpochMilli(),
        )
    }.getOrNull()

    /**
     * A route is eligible when it is unlocked, online, has a protocol that selectRoute can pick,
     * and is allowed by the snapshot. The first regular route in list order wins. Next comes the
     * auto-connect plan, but only when dedicated routes are included, shared nodes are allowed,
     * the mode is "full" or "shared_only", and the plan has candidates. The first free-shared
     * route comes last, and None is returned when nothing qualifies.
     */
    fun pickRouteCandidate(
        groupedServers: GroupedServerSnapshot,
        includeDedicated: Boolean,
        preferredProtocol: String?,
    ): AutoConnectState {
        val eligible = groupedServers.servers.filterNot { it.locked }.filter { isOnlineRoute(it) && selectRoute(preferredProtocol, it) != null }
            .filter { groupedServers.isServerAllowed(it, includeDedicated) }
        eligible.firstOrNull { !isFreeSharedRoute(it) && !isDedicatedRoute(it) }?.let { return ServerWrapper(it) }
        if (
            includeDedicated &&
            groupedServers.networkAccess.sharedNodesAllowed &&
            groupedServers.networkAccess.mode in setOf("full", "shared_only")
        ) {
            val plan = groupedServers.autoConnect
            if (plan != null && plan.candidates.isNotEmpty()) {
                return AutoConnectPlan(plan)
            }
        }
        eligible.firstOrNull(::isFreeSharedRoute)?.let { return ServerWrapper(it) }
        return AutoConnectState.None
    }

    /**
     * A default BoostHomeStatus is returned when there is no snapshot, the capability is
     * undeclared or rejected, boost is disabled, a paid plan is active, or no vless protocol
     * exists. Otherwise an active grant comes first, then an available grant, then the
     * first-experience or ad offer. The queue size and pending-ad flag are passed along in every
     * case.
     */
    fun buildTimerState(
        runtimeState: BoostSnapshot?,
        includeDedicated: BoostClientGate,
        nowMillis: Long?,
        preferredNodeId: Long?,
    ): BoostHomeStatus {
        val state = runtimeState
        if (state == null || !includeDedicated.capabilityDeclared || includeDedicated.rejectedByBackend || !state.enabled || state.paidActive || !state.hasVlessProtocol()) {
            return BoostHomeStatus()
        }
        val queued = state.queued.size
        val pendingAd = state.pendingAdSession != null
        // The caller's time overrides the server time, and it may stay null when both are null.
        val now = nowMillis ?: state.serverTimeMillis
        val current = state.current
        if (current?.status == GrantStatus.ACTIVE) {
            val expiresAt = current.expiresAtMillis
            // Remaining time is expiry minus now, floored at 0: an expiry 5000 ms ahead gives
            // 5000, and a past one gives 0. A missing expiry or missing now also gives 0.
            return BoostHomeStatus(
                ActiveGrant(
                    id = current.grantId,
                    remainingMillis = if (expiresAt != null && now != null) (expiresAt - now).coerceAtLeast(0L) else 0L,
                    nodeId = state.lease?.nodeId,
                ),
                queued,
                pendingAd,
            )
        }
        if (current?.status == GrantStatus.AVAILABLE) {
            val availableExpiresAt = current.availableExpiresAtMillis
            // expiresAtMillis here receives the time remaining until the offer lapses, floored at
            // 0. It receives null when either time is unknown.
            return BoostHomeStatus(
                AvailableGrant(
                    id = current.grantId,
                    durationSec = current.durationSec,
                    expiresAtMillis = if (availableExpiresAt != null && now != null) (availableExpiresAt - now).coerceAtLeast(0L) else null,
                ),
                queued,
                pendingAd,
            )
        }
        // readyAtMillis is the larger of the two non-null values in the list, or null when both
        // are null.
        val offer = if (state.firstExperience.eligible) {
            FirstExperience(state.firstExperience.durationSec, state.firstExperience.autoActivate)
        } else {
            AdUnavailable(
                readyAtMillis = listOf(state.ad.nextEligibleAtMillis, preferredNodeId).mapNotNull { it }.maxOrNull(),
                reason = state.ad.reason,
            )
        }
        return BoostHomeStatus(offer, queued, pendingAd)
    }

    /**
     * The raw source must read "paid" after trimming and lowercasing. The plan also needs to be
     * lifetime, or to have an expiry that parses to a time after nowMillis. An unparseable expiry
     * counts as inactive.
     */
    fun isPaidPlanActive(subscription: ProfileInfo, nowMillis: Long): Boolean =
        subscription.premiumAccessSourceRaw?.trim()?.lowercase() == "paid" &&
            (subscription.isLifetime || subscription.planExpiresAt?.trim()?.let { parseIsoToEpochMillis(it) }?.let { it > nowMillis } == true)

    /**
     * Online supported protocols are used first, and only when none are online does the choice
     * fall back to offline supported ones. Only "vless" and "wireguard" are honored as
     * preferences, and anything else means auto. With protocols [hysteria2, wireguard] and a vless
     * preference, there is no vless entry, so priority picks wireguard. Ties keep the first in
     * list order.
     */
    fun selectRoute(preferredProtocol: String?, server: GroupedServer): ServerProtocolEntry? {
        val protocols = filterOnlineSupported(server).ifEmpty { filterSupported(server) }
        if (protocols.isEmpty()) return null
        val normalized = when (preferredProtocol?.trim()?.lowercase()) {
            "vless" -> "vless"
            "wireguard" -> "wireguard"
            else -> "auto"
        }
        if (normalized != "auto") {
            protocols.firstOrNull { it.protocol.equals(normalized, ignoreCase = true) }?.let { return it }
        }
        return protocols.minByOrNull(::protocolPriority)
    }

    /**
     * Negative usage is clamped to 0. An unlimited plan or a non-positive limit always yields
     * NONE, which also rules out division by zero.
     */
    fun evaluateTrafficAlert(traffic: TrafficSyncState, usedBytes: Long): TunnelTrafficShadowUpdate {
        val normalizedUsedBytes = usedBytes.coerceAtLeast(0L)
        val limit = traffic.cachedTrafficLimitOrDefault
        val nextState = if (traffic.cachedTrafficIsUnlimited || limit <= 0L) {
            TrafficMilestone.NONE
        } else {
            // Thresholds are tested from highest to lowest, so the first range the ratio falls in
            // wins. With limit 1000, usage 950 gives 0.95 and WARNING_90, while 1100 gives
            // DISCONNECT_110.
            when (normalizedUsedBytes.toDouble() / limit.toDouble()) {
                in 1.1..Double.MAX_VALUE -> TrafficMilestone.DISCONNECT_110
                in 1.0..Double.MAX_VALUE -> TrafficMilestone.EXHAUSTED_100
                in 0.9..Double.MAX_VALUE -> TrafficMilestone.WARNING_90
                in 0.8..Double.MAX_VALUE -> TrafficMilestone.WARNING_80
                else -> TrafficMilestone.NONE
            }
        }
        // The milestone never moves back: the stored one is kept whenever it compares at or above
        // the new one.
        val extensionTrafficMilestone = if (traffic.extensionTrafficMilestone >= nextState) {
            traffic.extensionTrafficMilestone
        } else {
            nextState
        }
        // Session bytes keep the peak seen. persistRequired is true only when the peak or the
        // milestone actually changed.
        val extensionSessionBytes = maxOf(traffic.extensionSessionBytes, normalizedUsedBytes)
        return TunnelTrafficShadowUpdate(
            extensionSessionBytes = extensionSessionBytes,
            extensionTrafficMilestone = extensionTrafficMilestone,
            persistRequired = extensionSessionBytes != traffic.extensionSessionBytes || extensionTrafficMilestone != traffic.extensionTrafficMilestone,
        )
    }

    /**
     * Applies the same keep-the-highest rules as evaluateTrafficAlert, but takes the milestone as
     * given without checking any limit.
     */
    fun withPeakUsage(
        traffic: TrafficSyncState,
        usedBytes: Long,
        milestone: TrafficMilestone,
    ): TrafficSyncState =
        traffic.copy(
            extensionSessionBytes = maxOf(traffic.extensionSessionBytes, usedBytes.coerceAtLeast(0L)),
            extensionTrafficMilestone = if (traffic.extensionTrafficMilestone >= milestone) traffic.extensionTrafficMilestone else milestone,
        )

    /**
     * The id is trimmed. A null, blank or already reported id returns the same state object
     * unchanged. Otherwise the id is appended and only the last 32 are kept, so adding a 33rd id
     * drops the oldest.
     */
    fun withAddedTag(
        traffic: TrafficSyncState,
        connectionId: String?,
    ): TrafficSyncState {
        val id = connectionId?.trim().orEmpty()
        return if (id.isEmpty() || traffic.reportedDisconnectConnectionIds.contains(id)) {
            traffic
        } else {
            traffic.copy(
                reportedDisconnectConnectionIds = ((traffic.reportedDisconnectConnectionIds + id).takeLast(32)),
            )
        }
    }

    /**
     * A right value of zero or below is ignored, so this never subtracts. Sums that would pass
     * Long.MAX_VALUE are clamped to it: MAX_VALUE - 5 plus 10 returns MAX_VALUE.
     */
    fun saturatingAdd(left: Long, right: Long): Long =
        when {
            right <= 0L -> left
            left > Long.MAX_VALUE - right -> Long.MAX_VALUE
            else -> left + right
        }

    // Piecewise-linear interpolation between (x, y) points; values outside the range take the nearest end point.
    fun interpolatePoints(p: Double, points: List<Pair<Number, Number>>): Double {
        // An empty list yields 0.0.
        val first = points.firstOrNull() ?: return 0.0
        val last = points.lastOrNull() ?: return 0.0
        if (p <= first.first.toDouble()) return first.second.toDouble()
        if (p >= last.first.toDouble()) return last.second.toDouble()
        // Points must be sorted by ascending x. The loop takes the first segment whose end x is
        // not below p.
        for (index in 1 until points.size) {
            val start = points[index - 1]
            val end = points[index]
            if (!(p > end.first.toDouble())) {
                // The width is floored at 0.0001 so that repeated x values cannot divide by zero.
                // Between (0,0) and (10,100), p = 2.5 gives a ratio of 0.25 and a result of 25.0.
                val ratio = (p - start.first.toDouble()) / maxOf(end.first.toDouble() - start.first.toDouble(), 0.0001)
                return start.second.toDouble() + ((end.second.toDouble() - start.second.toDouble()) * ratio)
            }
        }
        return last.second.toDouble()
    }

    /**
     * Runs the same steps as interpolatePoints, so both return identical results for every input.
     */
    fun interpolatePointsFallback(p: Double, points: List<Pair<Number, Number>>): Double {
        val first = points.firstOrNull() ?: return 0.0
        val last = points.lastOrNull() ?: return 0.0
        if (p <= first.first.toDouble()) return first.second.toDouble()
        if (p >= last.first.toDouble()) return last.second.toDouble()
        for (index in 1 until points.size) {
            val start = points[index - 1]
            val end = points[index]
            if (!(p > end.first.toDouble())) {
                val ratio = (p - start.first.toDouble()) / maxOf(end.first.toDouble() - start.first.toDouble(), 0.0001)
                return start.second.toDouble() + ((end.second.toDouble() - start.second.toDouble()) * ratio)
            }
        }
        return last.second.toDouble()
    }

    /**
     * Hands the three optional shadows, null by default, to applyShadows inside the block given to
     * queue.enqueue, and returns whatever enqueue yields.
     */
    suspend fun requestWithDefaults(
        queue: TaskQueue,
        trafficShadow: TrafficStateSnapshot? = null,
        subscriptionShadow: Long? = null,
        boostShadow: Long? = null,
    ): Any? = queue.enqueue {
        queue.applyShadows(trafficShadow, subscriptionShadow, boostShadow)
    }

    // Only a session that may be restored automatically and is not tied to a free or boost pool gets a copy.
    fun clearSessionOverrides(previous: PersistedVpnSession): PersistedVpnSession? {
        // Any of these conditions blocks restoring: a user disconnect, a traffic-exhaustion
        // disconnect, pending compensation, disabled auto-reconnect or restore, a free or boost
        // pool, a boost generation, or a route override.
        val restorable =
            !previous.userInitiatedDisconnect &&
                !previous.trafficExhaustionDisconnect &&
                !previous.pendingCompensation &&
                previous.autoReconnectAllowed &&
                previous.restoreAfterProcessDeath &&
                !previous.freeShared &&
                previous.automaticPool != "free_shared" &&
                previous.automaticPool != "boost" &&
                previous.boostConnectionGeneration == null &&
                previous.config.routeOverride == null
        if (!restorable) return null
        // The copy keeps every other field and clears only the automatically chosen server id and
        // pool.
        return previous.copy(
            automaticServerId = null,
            automaticPool = null,
        )
    }

    /**
     * A null binding is never valid. The lease must carry the fixed product and "production"
     * environment, and the stored raw text must parse to a binding equal to it. The lease id,
     * grant id and generation must match the record. The record's recovery deadline must be
     * present and strictly later than elapsedMillis, and a missing deadline gives false. The
     * lease's own expiresAtMillis is not checked here.
     */
    fun isLeaseStillValid(
        record: BoostRecoveryRecord,
        binding: BoostConnectionBinding?,
        elapsedMillis: Long,
    ): Boolean {
        val lease = binding ?: return false
        return lease.product == "northwind" &&
            lease.environment == "production" &&
            parseConnectionLease(record.rawRecovery) == lease &&
            record.leaseId == lease.leaseId &&
            record.grantId == lease.grantId &&
            record.connectionGeneration == lease.connectionGeneration &&
            record.recoveryExpiresAtElapsedMillis?.let { elapsedMillis < it } == true
    }

    /**
     * Returns null for a missing key, a non-primitive value, a number, a boolean or JSON null, and
     * for blank text. Text that passes is returned untrimmed.
     */
    fun getStringClaim(
        claims: JsonObject,
        key: String,
    ): String? {
        val claim = claims[key] as? JsonPrimitive ?: return null
        if (!claim.isString) return null
        val value = claim.content
        return value.takeIf { it.isNotBlank() }
    }
}
