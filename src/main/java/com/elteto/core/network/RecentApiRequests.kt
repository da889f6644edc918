package com.elteto.core.network

import kotlin.collections.ArrayDeque

/**
 * Process-lifetime, in-memory ring of the most recent API calls.
 * Nothing here is persisted.
 */
object RecentApiRequests {
  /** Maximum number of requests kept; the oldest is dropped first. */
  const val CAPACITY: Int = 5

  private val lock = Any()
  /**
   * Only touched while holding lock.
   */
  private val entries = ArrayDeque<RecentApiRequest>(CAPACITY)

  /** Optional live observer of every recorded request (may be `null`). */
  @Volatile
  var listener: ((RecentApiRequest) -> Unit)? = null

  /** Called once per sampled request. Failures of the listener are ignored. */
  fun record(entry: RecentApiRequest) {
    synchronized(lock) {
      // Evicting under the same lock keeps size at most CAPACITY; the sixth record drops the
      // first.
      if (entries.size == CAPACITY) entries.removeFirst()
      entries.addLast(entry)
    }
    // Runs outside the lock so a slow or re-entrant listener cannot block other recorders; its
    // exceptions are swallowed.
    listener?.let { runCatching { it(entry) } }
  }

  /** Oldest first. */
  fun snapshot(): List<RecentApiRequest> = synchronized(lock) { entries.toList() }

  /** The `rid` of the most recent request, or `null` when there is none. */
  fun lastRid(): String? = synchronized(lock) { entries.lastOrNull()?.rid }

  /**
   * The `rid` of the most recent request **for [route]**, or `null` when there is none.
   * Matching is on the exact route.
   */
  fun lastRidFor(route: String): String? =
    synchronized(lock) { entries.lastOrNull { it.route == route }?.rid }

  fun clear() = synchronized(lock) { entries.clear() }
}
