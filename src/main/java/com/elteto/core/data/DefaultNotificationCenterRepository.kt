/*
 * Keeps a list of app notifications in memory, mirrored to a persistent store, that mixes locally
 * created items with items fetched from a remote API. Changes are generally written to the store
 * before the StateFlow is updated. Writes that can race with a session change go through
 * saveForSession, which publishes only while the session's authority generation still matches;
 * otherwise it rolls back, dropping remote items if the principal changed. A generation gate wraps
 * refreshes and per-item edits, and restore fills the flow from the store, which otherwise starts
 * empty.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.AppNotification
import com.elteto.core.model.NotificationSource
import com.elteto.core.model.NotificationType
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.isSameAuthorityGeneration
import com.elteto.core.network.toDomain
import com.elteto.core.storage.AppNotificationStore
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DefaultNotificationCenterRepository(
    internal val apiService: EltetoApiService,
    private val store: AppNotificationStore,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
    private val afterCacheSaved: suspend () -> Unit = {}
) : NotificationCenterRepository {
    private val mutableNotifications = MutableStateFlow<List<AppNotification>>(emptyList())
    private val refreshGenerationGate = NotificationRefreshGenerationGate(sessionSnapshotProvider)
    // Records which session the published list belongs to; it is compared with the current session
    // to decide whether remote items may stay.
    private var cacheSession: RequestSessionSnapshot? = sessionSnapshotProvider?.currentSessionSnapshot()
    override val notifications: StateFlow<List<AppNotification>> = mutableNotifications.asStateFlow()

    override suspend fun restore() {
        val cached = withContext(dispatchers.io) { store.load() }
        mutableNotifications.value = cached
        cacheSession = sessionSnapshotProvider?.currentSessionSnapshot()
    }

    override suspend fun refresh() {
        val refreshGeneration = refreshGenerationGate.begin()
        val current = refreshGenerationGate.applyIfCurrent(refreshGeneration) {
            // Before fetching, remote items left over from a different principal are cleared, so
            // they are not shown during the network call.
            removePreviousPrincipalNotifications(refreshGeneration.session)
        }
        // A false result from the gate means this generation is no longer current, so the fetch is
        // skipped.
        if (!current) return
        // Local items are read from the live list after the purge, so a local item added in the
        // meantime is kept.
        val localOnly = mutableNotifications.value.filter { it.source == NotificationSource.LOCAL }
        val remoteItems = withContext(dispatchers.io) {
            // Only REMOTE items are kept from the fetch, so it cannot duplicate local entries.
            fetchRemoteItems().filter { it.source == NotificationSource.REMOTE }
        }
        // For example, remote items at 300 and 100 plus a local one at 200 give the order 300,
        // 200, 100; unlike add, no size cap is applied here.
        val next = (remoteItems + localOnly).sortedByDescending { it.timestampEpochMillis }
        refreshGenerationGate.applyIfCurrent(refreshGeneration) {
            saveForSession(refreshGeneration.session, next)
        }
    }

    override suspend fun syncSessionAuthority() {
        val session = sessionSnapshotProvider?.currentSessionSnapshot()
        refreshGenerationGate.applyForSession(session) {
            removePreviousPrincipalNotifications(session)
        }
    }

    private suspend fun removePreviousPrincipalNotifications(session: RequestSessionSnapshot?) {
        // With the same principal everything is kept; otherwise only LOCAL items remain, saved
        // under the new session.
        if (isSameNotificationPrincipal(cacheSession, session)) return
        val localOnly = mutableNotifications.value.filter { it.source == NotificationSource.LOCAL }
        saveForSession(session, localOnly)
    }

    private suspend fun saveForSession(
        session: RequestSessionSnapshot?,
        next: List<AppNotification>
    ): Boolean {
        // previous and previousSession are captured before the write, so a rollback can restore
        // them.
        val previous = mutableNotifications.value
        val previousSession = cacheSession
        try {
            store.save(next)
            afterCacheSaved()
        } catch (error: CancellationException) {
            withContext(NonCancellable) {
                restoreAllowedCache(previous, previousSession)
            }
            throw error
        }
        val currentSession = sessionSnapshotProvider?.currentSessionSnapshot()
        // A null session is accepted as is. Otherwise a current snapshot must exist and share the
        // authority generation. For example, if the current snapshot becomes null during
        // store.save, the write is rolled back and false is returned.
        return if (session == null ||
            currentSession != null &&
            session.isSameAuthorityGeneration(currentSession)
        ) {
            mutableNotifications.value = next
            cacheSession = session
            true
        } else {
            withContext(NonCancellable) {
                restoreAllowedCache(previous, previousSession)
            }
            false
        }
    }

    private suspend fun restoreAllowedCache(
        previous: List<AppNotification>,
        previousSession: RequestSessionSnapshot?
    ) {
        val currentSession = sessionSnapshotProvider?.currentSessionSnapshot()
        // Remote items from the previous session are kept only if the current session is the same
        // principal.
        val firstAllowed = if (isSameNotificationPrincipal(previousSession, currentSession)) {
            previous
        } else {
            previous.filter { it.source == NotificationSource.LOCAL }
        }
        store.save(firstAllowed)
        // The session may have changed while saving; drop remote items again if so.
        val secondCurrentSession = sessionSnapshotProvider?.currentSessionSnapshot()
        // The session can change during the first save, so it is checked again. When firstAllowed
        // already holds no REMOTE items, it is reused as is.
        val allowed = if (isSameNotificationPrincipal(previousSession, secondCurrentSession) ||
            firstAllowed.none { it.source == NotificationSource.REMOTE }
        ) {
            firstAllowed
        } else {
            firstAllowed.filter { it.source == NotificationSource.LOCAL }
        }
        // Reference comparison: a second write happens only when the filter above produced a new
        // list.
        if (allowed !== firstAllowed) store.save(allowed)
        mutableNotifications.value = allowed
        cacheSession = sessionSnapshotProvider?.currentSessionSnapshot()
    }

    override suspend fun add(type: NotificationType, title: String, body: String) {
        val item = AppNotification(
            id = UUID.randomUUID().toString(),
            type = type,
            title = title,
            body = body,
            timestampEpochMillis = System.currentTimeMillis(),
            source = NotificationSource.LOCAL
        )
        // The new local item goes first, and take(50) keeps the first 50 in list order. With 50
        // existing items, the last one is dropped whatever its source. This path bypasses the
        // gate.
        val next = (listOf(item) + mutableNotifications.value).take(50)
        store.save(next)
        mutableNotifications.value = next
    }

    override suspend fun fetchDetail(id: String): AppNotification? {
        // The session is captured before the network call, so the detail is saved only for the
        // session that asked for it.
        val session = sessionSnapshotProvider?.currentSessionSnapshot()
        val existing = mutableNotifications.value.firstOrNull { it.id == id } ?: return null
        // Local items need no network call and are returned directly.
        if (existing.source == NotificationSource.LOCAL) return existing
        val remote = withContext(dispatchers.io) {
            apiService.getMessageDetail(id).toDomain()
        }
        var applied = false
        val accepted = refreshGenerationGate.applyForSession(session) {
            val items = mutableNotifications.value
            // If the item was hidden or purged during the fetch, nothing is written and applied
            // stays false.
            if (items.none { it.id == id && it.source == NotificationSource.REMOTE }) return@applyForSession
            applied = true
            val next = items.map {
                if (it.id == id && it.source == NotificationSource.REMOTE) {
                    it.copy(
                        title = remote.title,
                        body = remote.body,
                        type = remote.type,
                        timestampEpochMillis = remote.timestampEpochMillis,
                        isRead = remote.isRead
                    )
                } else {
                    it
                }
            }
            saveForSession(session, next)
        }
        // The remote detail is returned only if the gate accepted the block and the item was
        // actually updated.
        return if (accepted && applied) remote else null
    }

    override suspend fun markRead(id: String) {
        val session = sessionSnapshotProvider?.currentSessionSnapshot()
        val existing = mutableNotifications.value.firstOrNull { it.id == id } ?: return
        // The API is called only for unread remote items; the local copy is marked read either
        // way.
        if (existing.source == NotificationSource.REMOTE && !existing.isRead) {
            withContext(dispatchers.io) { apiService.markMessageRead(id) }
        }
        refreshGenerationGate.applyForSession(session) {
            val items = mutableNotifications.value
            val next = items.map {
                if (it.id == id) it.copy(isRead = true) else it
            }
            saveForSession(session, next)
        }
    }

    override suspend fun markAllRead() {
        val session = sessionSnapshotProvider?.currentSessionSnapshot()
        // A single bulk call is made only when some remote item is unread. All items, local ones
        // included, are then marked read.
        val hasUnreadRemote = mutableNotifications.value.any {
            it.source == NotificationSource.REMOTE && !it.isRead
        }
        if (hasUnreadRemote) {
            withContext(dispatchers.io) { apiService.markAllMessagesRead() }
        }
        refreshGenerationGate.applyForSession(session) {
            val items = mutableNotifications.value
            val next = items.map { it.copy(isRead = true) }
            saveForSession(session, next)
        }
    }

    override suspend fun hide(id: String) {
        val session = sessionSnapshotProvider?.currentSessionSnapshot()
        val existing = mutableNotifications.value.firstOrNull { it.id == id } ?: return
        // Remote items are hidden on the server first; if that call throws, the local list is left
        // unchanged.
        if (existing.source == NotificationSource.REMOTE) {
            withContext(dispatchers.io) { apiService.hideMessage(id) }
        }
        refreshGenerationGate.applyForSession(session) {
            val items = mutableNotifications.value
            val next = items.filterNot { it.id == id }
            saveForSession(session, next)
        }
    }

    override suspend fun clear() {
        // clear bypasses the gate and saveForSession: it writes an empty list and leaves
        // cacheSession unchanged.
        store.save(emptyList())
        mutableNotifications.value = emptyList()
    }

    private companion object {
        const val MAX_MESSAGE_PAGES = 5
        const val MESSAGE_PAGE_LIMIT = 20
    }
}
