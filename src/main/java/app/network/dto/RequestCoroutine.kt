/*
 * Wraps a probe and a tagged holder, and runs the holder's payload as a session-finding call on
 * that probe.
 */
package app.network.dto

import app.model.AutoSelectProbe
import app.session2.FindSessionCoroutine
import app.session2.TaggedHolder

internal class RequestCoroutine(
	private val holder: TaggedHolder,
	private val raw: AutoSelectProbe,
) {
	suspend fun invokeSuspend(): Any? = call().invoke(raw)

	/**
	 * The cast throws ClassCastException if payload is not a FindSessionCoroutine.
	 */
	private fun call() = (holder.payload as FindSessionCoroutine)
}
