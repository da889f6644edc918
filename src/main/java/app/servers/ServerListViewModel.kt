/*
 * Loads a server list and turns it, with settings, connectivity and recent connections, into one
 * ServerListUiState for a screen. The init block subscribes to repository and settings flows; each
 * emission stores its value in a field and calls rebuildUiState, which recomputes the whole state
 * from those fields in one pass. Loads start in reload, which bumps a generation counter and
 * launches loadServers, and every stage of loadServers re-checks isCurrent so results for an older
 * generation or another account are dropped. Failed loads retry after fixed delays, when the
 * network returns, or later through pendingRequest and retryPending. Search input reaches
 * state.searchText at once but reaches matching only through appliedSearchText, which a launched
 * job sets.
 */
package app.servers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.NoRoutesException
import app.datastore.EventLogger
import app.datastore.TrafficUpdate
import app.errors.ErrorReporter
import app.errors.LoadFailure
import app.errors.LoadResult
import app.errors.LoadSuccess
import app.mapping.SearchNormalizer
import app.update.ServerItemMapper
import app.model.BlockedAutoConnectPlan
import app.model.BoostSession
import app.model.NetworkAccess
import app.model.PassiveLatency
import app.model.SectionKey
import app.model.SectionKeyComparator
import app.model.Server
import app.model.ServerAutoConnectPlan
import app.model.ServerCatalog
import app.model.ServerRules
import app.model.SubscriptionPlan
import app.settings.RecentConnection
import app.telemetry.Telemetry
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Keeps all inputs in plain mutable fields; anything that changes a field then calls
 * rebuildUiState so the published state reflects it.
 */
class ServerListViewModel(val dependencies: ServerListDependencies) : ViewModel() {

    /**
     * Error code whose message is on screen; while it repeats, resolveErrorMessage keeps the
     * existing text, and it is cleared once the network is online.
     */
    var shownErrorCode: String? = null
    /**
     * Waits for connectivity before clearing shownErrorCode; it is replaced each time a new code
     * is shown.
     */
    var errorCodeJob: Job? = null
    var searchJob: Job? = null
    var observerJob: Job? = null
    /**
     * Identity of the load that owns isLoading; finishLoading compares by reference, so an older
     * load cannot clear the spinner of a newer one.
     */
    var loadingToken: Any? = null
    var initialized: Boolean = false
    var lastLoadedAt: Long? = null
    var lastLoadedAccount: Any? = null
    var loadStartedAt: Long? = null
    /**
     * 0 means no NoRoutesException seen yet, 1 means the single delayed retry has been spent, 2
     * means loading stopped with the no-routes message; a successful load resets it to 0.
     */
    var noRoutesRetryState: Int = 0
    /**
     * Cached-list retries used by the current request, capped at 2; reset by reload and by a
     * successful load.
     */
    var retryCount: Int = 0
    var boostSession: BoostSession? = null
    var autoPlan: SubscriptionPlan? = null
    var autoSelectEnabled: Boolean = false
    /**
     * Fallback selection for resolveSelectedServerId, used only while no pendingSelectedServerId
     * is set.
     */
    var savedSelectedServerId: String? = null
    /**
     * Set by selectServer; it takes priority over savedSelectedServerId.
     */
    var pendingSelectedServerId: String? = null
    var isMember: Boolean = false
    var hasPendingConnect: Boolean = false
    var pendingRegion: String? = null
    var preferFastest: Boolean = false
    var sharedOnly: Boolean = false
    /**
     * Incremented by every reload; each LoadRequest carries the value it was created with, and
     * isCurrent compares against it.
     */
    var generation: Long = 0L
    var loadJob: Job? = null
    var retryJob: Job? = null
    /**
     * Request whose failure code asks for a later retry; retryPending consumes it once.
     */
    var pendingRequest: LoadRequest? = null
    var pendingErrorCode: String? = null
    var lastErrorCode: String? = null
    /**
     * Incremented on every connectivity emission; loadServers snapshots it to tell whether the
     * network changed during a fetch.
     */
    var networkEpoch: Long = 0L

    /**
     * Single output; rebuildUiState overwrites it whole, carrying over isLoading, errorMessage and
     * persistentFlag from the previous value.
     */
    val state = MutableStateFlow(ServerListUiState())
    var servers: List<Server> = emptyList()
    var networkAccess = NetworkAccess()
    var connectionMode: String = "auto"
    var favoriteIds: Set<String> = emptySet()
    var passiveLatencies: Map<String, PassiveLatency> = emptyMap()
    var appLanguageTag: String = "system"
    /**
     * Starting snapshot; the isOnline collector in init keeps it updated.
     */
    var isOnline: Boolean = dependencies.isOnline.value
    /**
     * Query actually used for matching and sections; it can lag behind state.searchText until the
     * job in onSearchQueryChanged runs.
     */
    var appliedSearchText: String = ""
    /**
     * Caches search terms per list of item fields and country display names per country code, so
     * repeated rebuilds skip the costly indexing.
     */
    val searchIndex = ServerSearchIndex()
    var account: Any? = dependencies.currentAccount()
    val uiState = state.asStateFlow()

    /**
     * Starts a non-forced load and the initial shared-only check, then attaches collectors; each
     * collector only stores its value and rebuilds.
     */
    init {
        viewModelScope.launch { reload(false) }
        viewModelScope.launch {
            updateSharedOnly(dependencies.serverRepository.catalog.value.networkAccess)
        }
        // Copies four catalog fields before rebuilding; sharedOnly is not recomputed here, only at
        // startup and after a successful load.
        dependencies.serverRepository.catalogUpdates.onEach { catalog ->
            servers = catalog.servers
            networkAccess = catalog.networkAccess
            boostSession = catalog.boostSession
            autoPlan = catalog.plan
            rebuildUiState()
        }.launchIn(viewModelScope)
        val settings = dependencies.settings
        settings.favoriteServerIds.onEach { ids ->
            favoriteIds = ids
            rebuildUiState()
        }.launchIn(viewModelScope)
        settings.passiveLatencies.onEach { latencies ->
            passiveLatencies = latencies
            rebuildUiState()
        }.launchIn(viewModelScope)
        settings.appLanguageTag.onEach { tag ->
            appLanguageTag = tag
            rebuildUiState()
        }.launchIn(viewModelScope)
        settings.connectionMode.onEach { mode ->
            connectionMode = mode
            rebuildUiState()
        }.launchIn(viewModelScope)
        settings.preferFastest.onEach { fastest ->
            preferFastest = fastest
            rebuildUiState()
        }.launchIn(viewModelScope)
        // Every connectivity change advances networkEpoch, including going offline; going online
        // also reruns any pending request.
        dependencies.isOnline.onEach { online ->
            isOnline = online
            networkEpoch++
            if (online) {
                retryPending()
            }
        }.launchIn(viewModelScope)
        // These flows are read directly inside rebuildUiState, so their collectors only trigger a
        // rebuild.
        dependencies.recentConnections.onEach { rebuildUiState() }.launchIn(viewModelScope)
        dependencies.connectedServerId.onEach { rebuildUiState() }.launchIn(viewModelScope)
        val connectionState = dependencies.connectionState
        // The connection state flow is optional; without it, connection changes reach the screen
        // only through connectedServerId.
        if (connectionState != null) {
            connectionState.onEach { rebuildUiState() }.launchIn(viewModelScope)
        }
    }

    /** Returns the message to show for an error code, keeping the current one if the code repeats. */
    fun resolveErrorMessage(code: String?, message: String): String? {
        // A null code always shows the given message and leaves shownErrorCode untouched.
        if (code == null) {
            return message
        }
        // A repeated code returns the message already in state, so the text stays the same even
        // when the new message differs.
        if (code == shownErrorCode) {
            return state.value.errorMessage
        }
        shownErrorCode = code
        if (code == "" || code == "") {
            ErrorReporter.reportShown(code, "pull_refresh")
        }
        // Only the newest code waits for connectivity; if the device is already online, the wait
        // ends at once and shownErrorCode is cleared as soon as the job runs.
        errorCodeJob?.cancel()
        errorCodeJob = viewModelScope.launch {
            dependencies.isOnline.first { it }
            shownErrorCode = null
        }
        return message
    }

    /**
     * Example: load A starts with token a, then reload starts load B with token b; when A's
     * finally calls finishLoading(a), loadingToken is b, so B's spinner stays on.
     */
    fun finishLoading(token: Any?) {
        if (loadingToken !== token) {
            return
        }
        loadingToken = null
        state.value = state.value.copy(isLoading = false)
    }

    /**
     * A request also goes stale when the account changes, even if no reload has happened.
     */
    fun isCurrent(request: LoadRequest): Boolean =
        request.generation == generation && request.account == dependencies.currentAccount()

    /**
     * All three must agree: the session key, the current account id and the account the recent
     * list belongs to.
     */
    fun isSameAccount(accountId: String, sessionKey: Any?): Boolean =
        dependencies.sessionKey() == sessionKey &&
            dependencies.currentAccountId() == accountId &&
            dependencies.recentConnections.value.accountId == accountId

    /**
     * Region entries match any region entry with the same country code; server entries match by
     * server id only.
     */
    fun isRecentStillListed(item: RecentConnectionUiModel, sessionKey: Any?): Boolean {
        if (!isSameAccount(item.accountId, sessionKey)) {
            return false
        }
        val recent = dependencies.recentConnections.value
        if (recent.accountId != item.accountId) {
            return false
        }
        return recent.entries.any { entry ->
            val target = item.entry
            if (target.isRegion()) {
                entry.isRegion() && entry.countryCode == target.countryCode
            } else {
                entry.serverId == target.serverId
            }
        }
    }

    /**
     * True when the server is missing from the catalog or ServerRules rejects it.
     */
    fun isRecentServerUnavailable(entry: RecentConnection): Boolean {
        val server = dependencies.serverRepository.catalog.value.servers.firstOrNull { it.id == entry.serverId }
        return !(server != null && ServerRules.isUsable(server))
    }

    /**
     * Works only while an auto plan is available; the mode is set locally, and the next emission
     * from settings.connectionMode overwrites it.
     */
    fun connectAuto(onSelected: () -> Unit) {
        if (autoSelectEnabled && autoPlan != null) {
            viewModelScope.launch {
                connectionMode = "auto"
                rebuildUiState()
                onSelected()
            }
        }
    }

    /**
     * The pending id takes priority in resolveSelectedServerId, and onSelected runs only after the
     * rebuild has marked the selection.
     */
    fun selectServer(item: ServerItemUiModel, onSelected: () -> Unit) {
        viewModelScope.launch {
            pendingSelectedServerId = item.id
            rebuildUiState()
            onSelected()
        }
    }

    /**
     * Each suspension point is followed by an isCurrent check, because reload or an account change
     * can supersede the request while it waits.
     */
    suspend fun loadServers(
        request: LoadRequest,
        announce: Boolean,
        background: Boolean,
        retryWithCache: Boolean,
    ) {
        // Each call, recursive retries included, gets a fresh token, so the nested call takes
        // ownership of isLoading and the outer finally then does nothing.
        val token = Any()
        try {
            if (!isCurrent(request)) {
                return
            }
            // A skipped load clears the error but never turns the spinner on.
            if (dependencies.shouldSkipLoad()) {
                if (isCurrent(request)) {
                    state.value = state.value.copy(errorMessage = null)
                }
                return
            }
            // Snapshot used after the fetch to detect a connectivity change during it.
            val epoch = networkEpoch
            loadStartedAt = dependencies.now()
            loadingToken = token
            state.value = state.value.copy(isLoading = true)

            // Going offline becomes a failure without calling the repository; cancellation is
            // rethrown so a cancelled loadJob stops, and any other throwable becomes a
            // LoadFailure.
            val result: LoadResult = try {
                if (!dependencies.isOnline.value) {
                    throw IOException("No internet connection")
                }
                dependencies.serverRepository.fetchServers()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                LoadFailure(e)
            }

            // A stale request clears the spinner and error only when its generation still matches,
            // meaning the account changed; otherwise a newer reload owns the state.
            if (!isCurrent(request)) {
                if (request.generation == generation) {
                    lastErrorCode = null
                    finishLoading(token)
                    state.value = state.value.copy(errorMessage = null)
                }
                return
            }

            when (result) {
                is LoadSuccess -> {
                    // This call can suspend, which is why currency is checked again right after
                    // it.
                    updateSharedOnly(dependencies.serverRepository.catalog.value.networkAccess)
                    if (!isCurrent(request)) {
                        if (request.generation == generation) {
                            lastErrorCode = null
                            finishLoading(token)
                            state.value = state.value.copy(errorMessage = null)
                        }
                        return
                    }
                    lastErrorCode = null
                    noRoutesRetryState = 0
                    retryCount = 0
                    lastLoadedAt = dependencies.now()
                    lastLoadedAccount = request.account
                    finishLoading(token)
                    // An empty catalog gets a fixed message even after a successful load;
                    // otherwise only a foreground announced load sets a message.
                    state.value = state.value.copy(
                        errorMessage = if (dependencies.serverRepository.catalog.value.servers.size == 0) {
                            "\u6682\u65e0\u53ef\u7528\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002"
                        } else if (announce && !background) {
                            ""
                        } else {
                            null
                        },
                    )
                    // Background loads skip this rebuild, so the list then changes only through
                    // the collectors that call rebuildUiState.
                    if (!background) {
                        viewModelScope.launch {
                            if (isCurrent(request)) {
                                rebuildUiState()
                            }
                        }
                    }
                }
                is LoadFailure -> {
                    val error = result.error
                    // The spinner stays on during the 30 second wait because loadingToken still
                    // holds this token. Example: a failure at 0 s retries at 30 s, and a second
                    // no-routes failure sets the state to 2 with the fixed message.
                    if (error is NoRoutesException) {
                        lastErrorCode = null
                        if (noRoutesRetryState == 0) {
                            // First time without routes: wait once and try again.
                            noRoutesRetryState = 1
                            state.value = state.value.copy(errorMessage = null)
                            delay(30000L)
                            if (isCurrent(request)) {
                                loadServers(request, announce, background, retryWithCache)
                                return
                            }
                            if (request.generation == generation) {
                                finishLoading(token)
                            }
                            return
                        }
                        noRoutesRetryState = 2
                        finishLoading(token)
                        state.value = state.value.copy(errorMessage = "\u6682\u65e0\u53ef\u7528\u7ebf\u8def")
                        return
                    }

                    // With a cached list, a failure retries up to twice, after 3 s and then 6 s
                    // (retryCount times 3000 ms); a third failure keeps the cached list and shows
                    // a fixed message.
                    if (retryWithCache && servers.isNotEmpty()) {
                        // A failure while describing the error only yields a null code; it never
                        // aborts the load.
                        val code = try {
                            dependencies.describeLoadError(error)?.first
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            null
                        }
                        if (code != "") {
                            if (retryCount < 2) {
                                retryCount++
                                ErrorReporter.reportRetry("pull_refresh", "background_source")
                                delay(retryCount * 3000L)
                                if (isCurrent(request)) {
                                    loadServers(request, announce, background, retryWithCache)
                                    return
                                }
                                if (request.generation == generation) {
                                    finishLoading(token)
                                }
                                return
                            }
                            lastErrorCode = null
                            finishLoading(token)
                            state.value = state.value.copy(
                                errorMessage = "\u7ebf\u8def\u66f4\u65b0\u5931\u8d25\uff0c\u663e\u793a\u7684\u662f\u4e0a\u6b21\u7684\u5217\u8868",
                            )
                            return
                        }
                    }

                    // The error is described again here for the fallback path, and currency is
                    // re-checked because describeLoadError may have taken time.
                    val described = try {
                        dependencies.describeLoadError(error)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        null
                    }
                    if (!isCurrent(request)) {
                        if (request.generation == generation) {
                            lastErrorCode = null
                            finishLoading(token)
                            state.value = state.value.copy(errorMessage = null)
                        }
                        return
                    }
                    val code = described?.first
                    // lastErrorCode holds the described code, which may be null.
                    lastErrorCode = code
                    // Listed codes keep the request so that a later connectivity emission or
                    // retryPending reruns it.
                    if (code in listOf("", "", "")) {
                        pendingRequest = request
                        pendingErrorCode = code
                    }
                    finishLoading(token)
                    val current = state.value
                    // A described message wins; without one, the text depends on whether a cached
                    // list exists.
                    val message = described?.second
                        ?: if (servers.isNotEmpty()) {
                            "\u7ebf\u8def\u66f4\u65b0\u5931\u8d25\uff0c\u663e\u793a\u7684\u662f\u4e0a\u6b21\u7684\u5217\u8868"
                        } else {
                            ""
                        }
                    state.value = current.copy(errorMessage = resolveErrorMessage(code, message))
                    // This code also waits for connectivity and retries, as long as the request is
                    // still current.
                    if (code == "") {
                        retryJob?.cancel()
                        retryJob = viewModelScope.launch {
                            dependencies.isOnline.first { it }
                            if (isCurrent(request)) {
                                retryPending()
                            }
                        }
                    }
                    // The network changed while loading: retry right away.
                    if (code in listOf("", "") && dependencies.isOnline.value && networkEpoch != epoch) {
                        retryPending()
                    }
                }
            }
        } finally {
            // Clears the spinner on every exit, cancellation included, but only while this call
            // still owns loadingToken.
            finishLoading(token)
        }
    }

    /**
     * Reads every field into locals first, so the whole state is built from a single snapshot.
     */
    fun rebuildUiState() {
        val current = state.value
        val allServers = servers
        val selectedId = resolveSelectedServerId()
        val favorites = favoriteIds
        val member = isMember
        val latencies = passiveLatencies
        val languageTag = appLanguageTag
        val access = networkAccess
        val fastest = preferFastest
        val restrictToShared = sharedOnly
        val boost = boostSession
        val plan = autoPlan
        val autoEnabled = autoSelectEnabled
        val mode = connectionMode
        val searchText = appliedSearchText
        val activeFilter = current.activeFilter
        val searchInput = current.searchText
        val searchInputBlank = searchInput.isBlank()
        val index = searchIndex

        val autoSelectAvailable = autoEnabled && plan != null
        val autoModeActive = autoSelectAvailable && mode == "auto"
        // In auto mode no item gets a selected id, so none of them is shown as selected.
        val items = allServers.map { server ->
            ServerItemMapper.toUiModel(
                server,
                if (!autoModeActive) selectedId else null,
                favorites,
                member,
                latencies[server.id],
                languageTag,
                access,
                fastest,
            )
        }
        // Shared-only mode hides dedicated items from the list, search results and favorites.
        val visibleItems = items.filter { !(restrictToShared && it.isDedicated) }

        // Matching uses appliedSearchText, not the live input in state.
        val queryTerms = SearchNormalizer.normalize(searchText).split(*charArrayOf()).filter { !it.isBlank() }
        var matched: List<ServerItemUiModel> = if (queryTerms.isEmpty()) {
            visibleItems
        } else {
            // The original position is kept in the triple so that the comparator can break ties by
            // catalog order.
            val ranked = visibleItems.mapIndexedNotNull { position, item ->
                val fields = listOf(
                    item.id,
                    item.name,
                    item.city,
                    item.provider,
                    item.countryCode,
                    item.countryName,
                    item.regionName,
                ) + item.keywords
                // The cache key is the list of field values, so items with identical fields share
                // terms, and a changed field creates a new entry.
                val terms = index.cache.getOrPut(fields) {
                    val countryCode = item.countryCode
                    // Country names are computed once per code in English, Simplified Chinese and
                    // a third locale; codes that the pattern rejects fall back to region ZZ.
                    val countryAliases = index.countryNames.getOrPut(countryCode) {
                        val upper = countryCode.uppercase(Locale.ROOT)
                        val builder = Locale.Builder()
                        val pattern = Pattern.compile("")
                        val region = (if (pattern.matcher(upper).matches()) upper else null) ?: "ZZ"
                        val locale = builder.setRegion(region).build()
                        listOf(
                            locale.getDisplayCountry(Locale.ENGLISH),
                            locale.getDisplayCountry(Locale.SIMPLIFIED_CHINESE),
                            locale.getDisplayCountry(Locale.forLanguageTag("")),
                        ) + if (upper == "") {
                            listOf("", "America")
                        } else if (upper == "") {
                            listOf("", "Hong Kong")
                        } else {
                            emptyList()
                        }
                    }
                    // Linked sets drop duplicate terms and keep insertion order.
                    val words = LinkedHashSet<String>()
                    val initials = LinkedHashSet<String>()
                    for (field in fields + countryAliases) {
                        val normalized = SearchNormalizer.normalize(field)
                        if (!normalized.isBlank()) {
                            words.add(normalized)
                        }
                        words.addAll(normalized.split(*charArrayOf()).filter { !it.isBlank() })
                        // Each alias whose key appears in the field (case-sensitive) adds its
                        // parts, the alias with spaces removed, and the first letters of its parts
                        // as initials.
                        for ((key, alias) in ServerSearchIndex.aliases) {
                            if (field.contains(key, false)) {
                                words.add(alias.replace(" ", ""))
                                words.addAll(alias.split(*charArrayOf()))
                                initials.add(alias.split(*charArrayOf()).joinToString("") { it.take(1) })
                            }
                        }
                        // Fields with CJK characters are also indexed by their Latin transliteration.
                        if (field.any { it >= '\u3400' && it < '\ua000' }) {
                            // If the transliterator is unavailable, CJK fields get no Latin terms.
                            val transliterator = index.transliterator.value
                            val latin = if (transliterator != null) {
                                SearchNormalizer.normalize(transliterator.transliterate(field))
                            } else {
                                null
                            }
                            if (latin != null && !latin.isBlank()) {
                                // Only syllables made entirely of a to z are kept, since '{' is
                                // the character after 'z'.
                                val syllables = latin.split(*charArrayOf()).filter { part ->
                                    !part.isBlank() && part.all { it >= 'a' && it < '{' }
                                }
                                words.addAll(syllables)
                                // Joined syllables allow a full pinyin match, and their initials
                                // allow matching by first letters.
                                words.add(syllables.joinToString(""))
                                initials.add(syllables.joinToString("") { it.take(1) })
                            }
                        }
                    }
                    SearchTerms(words, initials)
                }

                // Rank per query term: 0 exact, 1 prefix, 2 initials prefix, 3 substring, 4 one edit away.
                val ranks = queryTerms.map { term ->
                    val words = terms.words
                    // Branches are tried in order, so each term gets its best rank, and a term
                    // matching nothing gets null.
                    when {
                        words.contains(term) -> 0
                        words.any { it.startsWith(term, false) } -> 1
                        terms.initials.any { it.startsWith(term, false) } -> 2
                        words.any { it.contains(term, false) } -> 3
                        // Terms of at least 4 characters are compared with word prefixes one
                        // shorter, equal or one longer. Example: term "tokoy" against prefix
                        // "tokyo" first differs at index 3; swapping indices 3 and 4 lines them up
                        // and both rests are empty, so it ranks 4.
                        term.length >= 4 && words.any { word ->
                            ((term.length - 1)..(term.length + 1)).any { length ->
                                length > 0 && length <= word.length && run {
                                    val prefix = word.take(length)
                                    if (abs(term.length - prefix.length) <= 1) {
                                        if (term == prefix) {
                                            true
                                        } else {
                                            // Index of the first differing character, or the term
                                            // length when the prefix runs out first.
                                            val mismatch = term.indices.firstOrNull {
                                                it >= prefix.length || term[it] != prefix[it]
                                            } ?: term.length
                                            if (term.length == prefix.length) {
                                                val next = mismatch + 1
                                                if (term.drop(next) == prefix.drop(next)) {
                                                    true
                                                } else if (next >= term.length ||
                                                    term[mismatch] != prefix[next] ||
                                                    term[next] != prefix[mismatch]
                                                ) {
                                                    false
                                                } else {
                                                    term.drop(mismatch + 2) == prefix.drop(mismatch + 2)
                                                }
                                            } else if (term.length > prefix.length) {
                                                // Term one longer: skipping the term's differing
                                                // character must leave equal tails, which accepts a
                                                // single inserted character.
                                                term.drop(mismatch + 1) == prefix.drop(mismatch)
                                            } else {
                                                // Term one shorter: skipping the prefix's differing
                                                // character accepts a single missing character.
                                                term.drop(mismatch) == prefix.drop(mismatch + 1)
                                            }
                                        }
                                    } else {
                                        false
                                    }
                                }
                            }
                        } -> 4
                        else -> null
                    }
                }
                // Every query term must match; an item ranks by its worst term. Example: ranks 1
                // and 0 give the item rank 1.
                if (ranks.any { it == null }) {
                    null
                } else {
                    Triple(item, ranks.filterNotNull().max(), position)
                }
            }
            val matchComparator = SearchMatchComparator()
            ranked.sortedWith(Comparator { left, right -> matchComparator.compare(left, right) }).map { it.first }
        }

        // The filter tab applies only while the live input is blank; ordinals 1 and 2 split items
        // by tier, and 3 and 4 show nothing.
        if (searchInputBlank) {
            matched = when (activeFilter.ordinal) {
                0 -> matched
                1 -> matched.filter { it.tier > 0 }
                2 -> matched.filter { it.tier <= 0 }
                3, 4 -> emptyList()
                else -> throw NoWhenBranchMatchedException()
            }
        }

        // The auto plan uses the whole catalog rather than search results, and drops the boost
        // session in shared-only mode.
        val catalogServers = allServers.filter { !(restrictToShared && ServerRules.isDedicated(it)) }
        val autoPlanResult = ServerRules.planAutoConnect(
            ServerCatalog(catalogServers, access, if (!restrictToShared) boost else null),
            fastest,
            "auto",
        )
        val serverPlan = autoPlanResult as? ServerAutoConnectPlan
        val autoServerId = serverPlan?.server?.id
        // The auto-picked server is shown only when it is visible and online.
        val autoSelectedServer = if (autoServerId != null) {
            visibleItems.firstOrNull { it.id == autoServerId && it.isOnline }
        } else {
            null
        }

        val grouped = matched.groupBy { it.sectionKey }
        // Each section records whether it has any shared item, which SectionKeyComparator uses to
        // order the sections.
        val sectionKeys = grouped.map { (key, sectionItems) ->
            SectionKey(key, sectionItems.any { !it.isDedicated })
        }
        val sectionComparator = SectionKeyComparator()
        val orderedKeys = sectionKeys
            .sortedWith(Comparator { left, right -> sectionComparator.compare(left, right) })
            .map { it.key }
        val sections = orderedKeys.map { key ->
            val sectionItems = grouped.getValue(key)
            // The title comes from the first item's region name, falling back to ServerRules for
            // the key in the app locale.
            val title = sectionItems.firstOrNull()?.regionName?.takeIf { !it.isBlank() }
                ?: ServerRules.regionName(key, ServerItemMapper.localeTag(languageTag))
            ServerSectionUiModel(
                key,
                title,
                sectionItems.firstOrNull()?.regionFlag,
                sectionItems.firstOrNull()?.regionIconUrl,
                sectionItems,
            )
        }
        val favoriteServers = visibleItems.filter { it.isFavorite }
        val autoConnectBlocked = autoPlanResult is BlockedAutoConnectPlan

        val built = ServerListUiState(
            autoSelectAvailable = autoSelectAvailable,
            quickConnectUsesAutoPlan = autoModeActive,
            servers = matched,
            favoriteServers = favoriteServers,
            autoSelectedServer = autoSelectedServer,
            autoConnectBlocked = autoConnectBlocked,
            sections = if (searchText.isBlank()) sections else emptyList(),
            selectedServerId = selectedId,
            isLoading = current.isLoading,
            errorMessage = current.errorMessage,
            searchText = searchText,
            activeFilter = activeFilter,
            sharedOnly = restrictToShared,
            showUpgradeHint = !member,
        )
        // Sections and favorites also hide as soon as the live input is non-blank, before
        // appliedSearchText catches up.
        val shownSections = built.sections.takeIf { searchInputBlank } ?: emptyList()
        val shownFavorites = built.favoriteServers.takeIf { searchInputBlank } ?: emptyList()

        var recentConnections: List<RecentConnectionUiModel> = emptyList()
        // Recent connections appear only when no search is typed and the recent list belongs to
        // the current account.
        if (searchInputBlank) {
            val accountId = dependencies.currentAccountId()
            if (accountId != null) {
                val recent = dependencies.recentConnections.value.takeIf { it.accountId == accountId }
                if (recent != null) {
                    val connectedId = dependencies.connectedServerId.value
                    val catalog = dependencies.serverRepository.catalog.value
                    // The connected id can match a server id or one of its endpoint ids.
                    val connectedServer = catalog.servers.firstOrNull { server ->
                        connectedId != null &&
                            (server.id == connectedId || server.endpoints.any { it.id == connectedId })
                    }
                    // Country of the current connection, used to mark region entries as current.
                    val connectedCountry = if (connectedServer == null) {
                        // When the connected id is not a catalog server, its country comes from
                        // free_shared plan nodes, then from boost session servers.
                        catalog.plan?.takeIf { it.type == "free_shared" }
                            ?.nodes?.firstOrNull { it.id == connectedId }?.countryCode
                            ?: catalog.boostSession?.servers?.firstOrNull { it.id == connectedId }?.countryCode
                    } else if (!ServerRules.isDedicated(connectedServer)) {
                        null
                    } else {
                        connectedServer.exitInfo?.location?.countryCode ?: connectedServer.countryCode
                    }
                    // At most five recent entries are shown.
                    recentConnections = recent.entries.take(5).map { entry ->
                        val item = findServerItem(entry)
                        val countryCode = entry.countryCode
                        val title = if (entry.isRegion()) {
                            // An invalid code can make setRegion throw; the raw code is used then,
                            // and also when the display name is blank.
                            val countryName = runCatching {
                                val builder = Locale.Builder()
                                val region = countryCode.uppercase(Locale.ROOT)
                                val displayCountry = builder.setRegion(region).build()
                                    .getDisplayCountry(Locale.forLanguageTag(ServerItemMapper.localeTag(appLanguageTag)))
                                if (displayCountry.isBlank()) countryCode else displayCountry
                            }.getOrDefault(countryCode)
                            "" + countryName
                        } else if (item != null) {
                            // The city is appended only if it is non-blank and not already part of
                            // the name.
                            item.city.takeUnless { it.isBlank() || item.name.contains(it, false) }
                                ?.let { item.name + "" + it }
                                ?: item.name
                        } else {
                            entry.name ?: ""
                        }
                        val displayCountryCode = item?.countryCode ?: countryCode
                        // Region entries are never marked unavailable.
                        val unavailable = !entry.isRegion() && isRecentServerUnavailable(entry)
                        val connected = if (entry.isRegion()) {
                            connectedCountry.equals(countryCode, true)
                        } else {
                            connectedServer?.id == entry.serverId
                        }
                        RecentConnectionUiModel(accountId, entry, title, displayCountryCode, item, unavailable, connected)
                    }
                }
            }
        }

        // The published state keeps the live input as searchText, even though matching used
        // appliedSearchText.
        state.value = built.copy(
            favoriteServers = shownFavorites,
            sections = shownSections,
            searchText = searchInput,
            recentConnections = recentConnections,
            persistentFlag = current.persistentFlag,
        )
    }

    /**
     * Cancels any running load and retry and clears pending retry state before creating a new
     * request. Generation is pre-incremented, so the first reload uses generation 1.
     */
    fun reload(forceRefresh: Boolean, announce: Boolean = true, background: Boolean = false) {
        loadJob?.cancel()
        retryJob?.cancel()
        pendingRequest = null
        pendingErrorCode = null
        lastErrorCode = null
        retryCount = 0
        val request = LoadRequest(++generation, dependencies.currentAccount(), forceRefresh)
        loadJob = viewModelScope.launch { loadServers(request, announce, background, true) }
    }

    /**
     * Region entries resolve to the first online dedicated item in that country, or to nothing in
     * shared-only mode; server entries resolve only to a non-dedicated item with that id.
     */
    fun findServerItem(entry: RecentConnection): ServerItemUiModel? {
        val catalog = dependencies.serverRepository.catalog.value
        return catalog.servers.asSequence()
            .filter { server -> entry.isRegion() || server.id == entry.serverId }
            .map { server ->
                ServerItemMapper.toUiModel(
                    server,
                    resolveSelectedServerId(),
                    favoriteIds,
                    isMember,
                    passiveLatencies[server.id],
                    appLanguageTag,
                    catalog.networkAccess,
                    preferFastest,
                )
            }
            .firstOrNull { item ->
                if (entry.isRegion()) {
                    !sharedOnly && item.isDedicated && item.isOnline && item.countryCode.equals(entry.countryCode, true)
                } else {
                    !item.isDedicated && item.id == entry.serverId
                }
            }
    }

    /**
     * A saved id that names a dedicated server in the current list is ignored; a saved id not
     * found in the list is still returned.
     */
    fun resolveSelectedServerId(): String? {
        val pending = pendingSelectedServerId
        if (pending != null) {
            return pending
        }
        val saved = savedSelectedServerId ?: return null
        val server = servers.firstOrNull { it.id == saved }
        return if (!(server != null && ServerRules.isDedicated(server))) saved else null
    }

    fun retryPending() {
        // The pending request is consumed before anything else, so each failure triggers at most
        // one rerun through here.
        val request = pendingRequest ?: return
        pendingRequest = null
        pendingErrorCode = null
        lastErrorCode = null
        retryJob?.cancel()
        // A stale request only clears the error; a current one reruns as a foreground, unannounced
        // load.
        if (!isCurrent(request)) {
            state.value = state.value.copy(errorMessage = null)
            return
        }
        loadJob = viewModelScope.launch { loadServers(request, false, false, true) }
    }

    fun setFilter(filter: ServerFilter) {
        state.value = state.value.copy(activeFilter = filter)
        rebuildUiState()
    }

    /** Enables the shared-only mode for the given network access, recording the usage prompt when due. */
    suspend fun updateSharedOnly(networkAccess: NetworkAccess) {
        // Leaving shared-only mode, or a mode that is not active, always turns sharedOnly off
        // without any prompt.
        if (networkAccess.mode != "shared_only" || !networkAccess.sharedOnlyActive) {
            sharedOnly = false
            return
        }
        // Already on, so the prompt is neither recorded again nor re-evaluated.
        if (sharedOnly) {
            return
        }
        val trafficState = dependencies.trafficRepository.loadState()
        val promptForced = dependencies.settings.upgradePromptForced.first()
        // No prompt without a forced prompt, paid traffic or membership, and none under the
        // fair_use policy.
        val noPromptNeeded = !promptForced && !trafficState.isPaid && !isMember
        val decision = if (noPromptNeeded) {
            SharedOnlyUpgradePromptDecision()
        } else if (networkAccess.policy == "fair_use") {
            SharedOnlyUpgradePromptDecision()
        } else {
            var shouldPrompt = false
            val usage = trafficState.currentUsage
            if (networkAccess.enabled &&
                networkAccess.mode == "shared_only" &&
                networkAccess.quotaEnforced &&
                networkAccess.sharedOnlyActive &&
                trafficState.limitReached &&
                usage != null
            ) {
                val acknowledged = trafficState.acknowledgedUsage
                // The prompt is due only when current usage exceeds the last acknowledged usage,
                // or when nothing has been acknowledged yet.
                if (acknowledged == null || usage > acknowledged) {
                    shouldPrompt = true
                }
            }
            SharedOnlyUpgradePromptDecision(if (shouldPrompt) usage else null, shouldPrompt)
        }
        if (!decision.shouldPrompt) {
            return
        }
        // sharedOnly becomes true only along this prompt path; every other branch returns without
        // setting it.
        val usage = decision.usage ?: return
        dependencies.trafficRepository.record(TrafficUpdate(3, usage))
        sharedOnly = true
    }

    fun toggleFavorite(serverId: String) {
        // The favorite set returns through the favoriteServerIds collector, which then triggers
        // the rebuild.
        viewModelScope.launch {
            dependencies.settings.toggleFavorite(serverId)
        }
    }

    fun onSearchQueryChanged(value: String) {
        searchJob?.cancel()
        // Captured before the update, so telemetry fires only when the input goes from blank to
        // non-blank.
        val wasBlank = state.value.searchText.isBlank()
        state.value = state.value.copy(searchText = value)
        // Clearing the query applies at once, with no job involved.
        if (value.isBlank()) {
            appliedSearchText = ""
            rebuildUiState()
            return
        }
        rebuildUiState()
        if (wasBlank) {
            val params = mapOf("key" to "server_search")
            // Telemetry failures are swallowed so that logging never breaks search.
            runCatching {
                if (Telemetry.instance != null) {
                    EventLogger.log("feature_use", params)
                }
            }
        }
        // A later keystroke cancels this job if it has not run yet, so only the latest text is
        // applied to matching.
        searchJob = viewModelScope.launch {
            appliedSearchText = value
            rebuildUiState()
        }
    }
}
