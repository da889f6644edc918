/*
 * Holds the notification list in a state flow and mirrors each change to `remote` through
 * `processBatch`. Each item is tagged LOCAL or REMOTE. Calls that depend on the signed-in user
 * first capture the session's user state, then do their I/O on the io dispatcher. They apply
 * results through `guard` keyed to that captured state, so a result is applied only if `guard`
 * accepts it. `account` records the user state the list was last committed for.
 */
package app.billing

import app.auth.TaggedWrapper
import app.model.AppNotification
import app.model.NotificationSource
import app.model.NotificationType
import app.network.dto.ClientApi
import app.network.dto.RequestSessionSnapshot
import app.network.dto.isSameAccount
import app.session2.TaggedHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.alletec.AppDispatchers
import java.util.UUID

internal class SyncManager(
  private val accountStore: ClientApi,
  private val remote: TaggedHolder,
  private val dispatchers: AppDispatchers,
  private val session: TaggedWrapper?,
) {
  /**
   * Invoked by `syncAll` after each batch has been sent to `remote`.
   */
  private val merger: suspend () -> Unit = MergeCallback(1)
  private val items = MutableStateFlow<List<AppNotification>>(emptyList())
  private val guard = Gate(session)
  /**
   * Starts as the session's current user state, or null when there is no session.
   */
  private var account: RequestSessionSnapshot? = session?.getUserState()
  val itemsView = items.asStateFlow()

  internal suspend fun pushLocalChanges(userState: RequestSessionSnapshot?) {
    // Plain equality is used here, not `isSameAccount`, so any different snapshot triggers a sync
    // that keeps only LOCAL items.
    if (account == userState) return
    val localItems = items.value.filter { it.source == NotificationSource.LOCAL }
    syncAll(userState, localItems)
  }

  internal suspend fun syncPending(list: List<AppNotification>, userState: RequestSessionSnapshot?) {
    var l = list
    // A batch built for a user state other than the current one keeps only its LOCAL items,
    // because REMOTE items belong to another account.
    if (userState != session?.getUserState()) {
      l = list.filter { it.source == NotificationSource.LOCAL }
    }
    remote.processBatch(l)
    // The user may have changed while the batch was processed; then only local items are kept.
    if (userState != session?.getUserState()) {
      // If `l` was already filtered at the first check, it has no REMOTE items, so this branch
      // commits it directly. Example: three REMOTE items and one LOCAL item with a user change
      // during processing get reprocessed as the single LOCAL item.
      if (l.isNotEmpty()) {
        val remoteItems = l.filter { it.source == NotificationSource.REMOTE }
        if (remoteItems.isNotEmpty()) {
          l = l.filter { it.source == NotificationSource.LOCAL }
          remote.processBatch(l)
        } else {
          items.value = l
          account = session?.getUserState()
          return
        }
      }
    }
    items.value = l
    account = session?.getUserState()
  }

  internal suspend fun createItem(type: NotificationType, title: String, body: String) {
    val id = UUID.randomUUID().toString()
    val timestamp = System.currentTimeMillis()
    // The new item goes first and the list is capped at 50. With 50 existing items, the last one
    // is dropped.
    val handled = (listOf(
      AppNotification(
        id = id,
        type = type,
        title = title,
        body = body,
        timestampEpochMillis = timestamp,
        isRead = false,
        source = NotificationSource.LOCAL,
        null,
        null,
        null,
        null,
        null,
      ),
    ) + items.value).take(50)
    // The remote copy is updated before the in-memory list.
    remote.processBatch(handled)
    items.value = handled
  }

  internal suspend fun findItemById(id: String): AppNotification? {
    val userState = session?.getUserState()
    val item = items.value.firstOrNull { it.id == id } ?: return null
    if (item.source == NotificationSource.LOCAL) {
      return item
    }
    // A REMOTE item is reloaded on the io dispatcher. `null` is returned unless `guard` runs the
    // store step for the captured user and that step sets `updated`.
    val notification = withContext(dispatchers.io, LoadStoredUserCoroutine(this, id))
    val updated = Ref.BooleanRef()
    val applied = guard.runForUser(userState, StoreFetchedItem(this, updated, userState, id, notification))
    if (applied && updated.element) return notification
    return null
  }

  internal suspend fun resetItems() {
    val emptyItems = emptyList<AppNotification>()
    remote.processBatch(emptyItems)
    items.value = emptyItems
  }

  internal suspend fun deleteItem(id: String) {
    val userState = session?.getUserState()
    val item = items.value.firstOrNull { it.id == id } ?: return
    // Only REMOTE items need deleting on the io dispatcher. The in-memory removal still goes
    // through `guard`.
    if (item.source == NotificationSource.REMOTE) {
      withContext(dispatchers.io, DeleteDraft(this, id))
    }
    guard.runForUser(userState, RemoveItem(this, userState, id))
  }

  internal suspend fun uploadRemoteItems() {
    val userState = session?.getUserState()
    val value = items.value
    // The io work runs only when some REMOTE item is unread. The guarded step after it runs either
    // way.
    if (value.any { it.source == NotificationSource.REMOTE && !it.isRead }) {
      withContext(dispatchers.io, BackgroundSyncer(this))
    }
    guard.runForUser(userState, RoutingTemplatesSyncer(this, userState))
  }

  internal suspend fun downloadItem(id: String) {
    val userState = session?.getUserState()
    val item = items.value.firstOrNull { it.id == id } ?: return
    if (item.source == NotificationSource.REMOTE && !item.isRead) {
      withContext(dispatchers.io, ValueUpdater(this, id))
    }
    guard.runForUser(userState, SelectionCoroutine(this, userState, id))
  }

  internal suspend fun refreshLocalItems() {
    // Both guarded steps check the same snapshot taken before the I/O. The refresh stops early if
    // the precheck fails.
    val snapshot = guard.takeSnapshot()
    val ok = guard.runWithSnapshot(snapshot, RefreshPrecheck(this, snapshot))
    if (!ok) return
    val value = items.value
    val localItems = ArrayList<AppNotification>()
    val it = value.iterator()
    while (it.hasNext()) {
      val element = it.next()
      if (element.source == NotificationSource.LOCAL) {
        localItems.add(element)
      }
    }
    val remoteItems = withContext(dispatchers.io, UploadCoroutine(this))
    // Freshly loaded remote items are combined with the current LOCAL items and ordered by the
    // `CurrentDto(1)` comparator.
    val list = (remoteItems + localItems).sortedWith(CurrentDto(1))
    guard.runWithSnapshot(snapshot, ConnectCoroutine(this, snapshot, list))
  }

  internal suspend fun collectItems() {
    val loaded = withContext(dispatchers.io, CollectItemsCoroutine(this))
    // Replaces the list without going through `guard` and stamps it with the current session's
    // user state.
    items.value = loaded
    account = session?.getUserState()
  }

  private suspend fun syncAll(
    userState: RequestSessionSnapshot?,
    list: List<AppNotification>,
  ): Boolean {
    // Saved so the rollback or revert steps get the state from before the batch.
    val previousItems = items.value
    val previousAccount = account
    try {
      remote.processBatch(list)
      merger.invoke()
    } catch (e: CancellationException) {
      // Runs under `NonCancellable` so the rollback step completes in a cancelled coroutine, then
      // rethrows the cancellation.
      withContext(NonCancellable, SyncRollback(this, previousItems, previousAccount))
      throw e
    }
    val current = session?.getUserState()
    // Commit only if no user was given or the session still belongs to the same account.
    if (userState == null || current != null && isSameAccount(userState, current)) {
      items.value = list
      account = userState
      return true
    } else {
      // `remote` has already processed `list` at this point. The in-memory state is handed to
      // `SyncRevert` and `false` is returned.
      withContext(NonCancellable, SyncRevert(this, previousItems, previousAccount))
      return false
    }
  }
}
