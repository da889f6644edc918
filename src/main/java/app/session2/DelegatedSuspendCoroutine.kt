/*
 * Returns whatever the holder's store loads, untyped, from a suspend context.
 */
package app.session2

internal suspend inline fun delegatedSuspend(holder: SessionHolder): Any? = holder.store.load()
