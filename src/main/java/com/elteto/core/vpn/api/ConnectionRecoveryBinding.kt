/*
 * Binds to the app's recovery service, sends Recover for one generation and reason, and then gates
 * connect attempts on the remote side still accepting it. start binds and arms a reply deadline,
 * and once connected a death recipient is linked and Recover is sent through query. A successful
 * reply flushes any admission parked by validateConnect and starts a repeating admission check.
 * Every failure path goes through unavailable, which closes once and then calls onUnavailable.
 * start, validateConnect and close must run on the main thread.
 */
package com.elteto.core.vpn.api

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Every remote call is made from [transport] with a fixed deadline instead of on the main thread.
 */
internal class ConnectionRecoveryBinding(
    context: Context,
    private val generation: Long,
    private val reason: Int,
    private val onUnavailable: () -> Unit
) : AutoCloseable {
    private val context = context.applicationContext
    private val main = Handler(Looper.getMainLooper())
    /**
     * Outstanding transport calls; a result whose entry has already been removed by close is
     * ignored.
     */
    private val queries = mutableSetOf<Query>()
    private var bound = false
    /**
     * remote, closed and acknowledged are read on the transport thread as well as on main, and
     * identity checks against remote drop callbacks from a replaced binder.
     */
    @Volatile private var remote: IBinder? = null
    private var death: IBinder.DeathRecipient? = null
    private var started = false
    @Volatile private var closed = false
    @Volatile private var acknowledged = false
    /**
     * Holds at most one admission requested before Recover is acknowledged; a later request
     * replaces an earlier one.
     */
    private var pendingAdmission: PendingAdmission? = null

    /** The request generation this binding was opened for. */
    val requestGeneration: Long
        get() = generation

    private val initialReplyDeadline = Runnable { if (!acknowledged) unavailable() }
    /**
     * Re-validates every 500 ms while open; granted reposts this runnable, so the chain stops as
     * soon as a check fails or the binding closes.
     */
    private val admissionWatch = object : Runnable {
        override fun run() {
            if (closed) return
            // Deliberately route through the admission worker instead of calling Binder on main.
            validateConnect(generation) { main.postDelayed(this, ADMISSION_CHECK_INTERVAL_MILLIS) }
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            if (closed) return
            remote = binder
            val recipient = IBinder.DeathRecipient {
                // Death may be delivered on any thread; handle it on main like the other callbacks.
                main.post { if (remote === binder) unavailable() }
            }
            death = recipient
            try {
                binder.linkToDeath(recipient, 0)
                // The recipient is linked before the first query, so a service death while Recover
                // is in flight still tears down.
                query(
                    binder,
                    { ConnectionRecoveryClient(binder).send(ConnectionRecoveryCommand.Recover(generation, reason)) }
                ) { ok ->
                    if (!ok) unavailable() else {
                        acknowledged = true
                        main.removeCallbacks(initialReplyDeadline)
                        pendingAdmission?.also { pendingAdmission = null }?.let {
                            validateConnect(it.generation, it.granted)
                        }
                        main.postDelayed(admissionWatch, ADMISSION_CHECK_INTERVAL_MILLIS)
                    }
                }
            } catch (_: RemoteException) {
                unavailable()
            }
        }
        override fun onServiceDisconnected(name: ComponentName) = unavailable()
        override fun onBindingDied(name: ComponentName) = unavailable()
        override fun onNullBinding(name: ComponentName) = unavailable()
    }

    fun start(): Boolean {
        checkMainThread()
        if (closed) return false
        if (started) return bound
        started = true
        // Only a positive generation with one of the two known reasons is bound; anything else
        // fails at once through unavailable.
        if (generation <= 0 || reason !in listOf(ConnectionRecoveryProtocol.REASON_ALWAYS_ON, ConnectionRecoveryProtocol.REASON_STICKY_RESTART)) {
            unavailable(); return false
        }
        bound = try {
            context.bindService(
                Intent().setComponent(
                    ComponentName(context.packageName, "com.elteto.app.ConnectionRecoveryService")
                ),
                connection,
                Context.BIND_AUTO_CREATE
            )
        } catch (_: RuntimeException) {
            false
        }
        // The connection is unbound even when binding failed, ignoring errors, before reporting
        // unavailability.
        if (!bound) {
            try { context.unbindService(connection) } catch (_: RuntimeException) {}
            unavailable()
        }
        if (bound && !closed && !acknowledged) {
            main.postDelayed(initialReplyDeadline, INITIAL_REPLY_TIMEOUT_MILLIS)
        }
        return bound
    }

    /**
     * Runs on the transport thread: it resends Recover and returns true only if the send succeeded
     * and the binding was not closed, unacknowledged or given another binder meanwhile.
     */
    fun acceptsConnect(requestGeneration: Long): Boolean {
        val binder = remote ?: return false
        if (closed || !acknowledged || generation != requestGeneration || !binder.isBinderAlive) return false
        if (!ConnectionRecoveryClient(binder).send(ConnectionRecoveryCommand.Recover(generation, reason))) {
            acknowledged = false
            // Tear down on main, and only if this binder is still the current one.
            main.post { if (remote === binder) unavailable() }
            return false
        }
        return !closed && acknowledged && remote === binder && binder.isBinderAlive
    }

    /**
     * Before acknowledgement the request is parked instead of checked; a mismatched generation or
     * a closed binding drops it without calling granted.
     */
    fun validateConnect(requestGeneration: Long, granted: () -> Unit) {
        checkMainThread()
        if (closed || requestGeneration != generation) return
        if (!acknowledged) {
            pendingAdmission = PendingAdmission(requestGeneration, granted)
            return
        }
        val binder = remote ?: return
        query(binder, { acceptsConnect(requestGeneration) }) { ok ->
            if (!ok) unavailable() else if (!closed && acknowledged && remote === binder) granted()
        }
    }

    /**
     * A 10 s deadline tears down if this binder is still current; teardown clears queries, so a
     * late result posted afterwards returns early and reply never runs.
     */
    private fun query(binder: IBinder, call: () -> Boolean, reply: (Boolean) -> Unit) {
        val queryRef = Query(Runnable { if (!closed && remote === binder) unavailable() })
        queries += queryRef
        main.postDelayed(queryRef.deadline, 10_000L)
        try {
            queryRef.future = transport.submit {
                // call runs only while the binding is open and on the same binder, and an
                // exception counts as false.
                val result = !closed && remote === binder && runCatching(call).getOrDefault(false)
                main.post {
                    if (!queries.remove(queryRef)) return@post
                    main.removeCallbacks(queryRef.deadline)
                    if (!closed && remote === binder) reply(result && binder.isBinderAlive)
                }
            }
        } catch (_: RejectedExecutionException) {
            // The worker queue is full; give up on this binding.
            queries -= queryRef; main.removeCallbacks(queryRef.deadline); unavailable()
        }
    }

    /**
     * Setting closed first turns every pending callback and transport task that checks it into a
     * no-op.
     */
    override fun close() {
        checkMainThread()
        if (closed) return
        closed = true
        acknowledged = false
        pendingAdmission = null
        main.removeCallbacks(initialReplyDeadline)
        main.removeCallbacks(admissionWatch)
        queries.forEach { main.removeCallbacks(it.deadline); it.future?.cancel(true) }
        queries.clear()
        // Drop the cancelled tasks still waiting in the worker queue.
        transport.purge()
        val binder = remote
        val recipient = death
        remote = null
        death = null
        if (binder != null) {
            if (recipient != null) {
                try { binder.unlinkToDeath(recipient, 0) } catch (_: RuntimeException) {}
            }
            // Tell the remote side to drop this request.
            try { transport.execute { ConnectionRecoveryClient(binder).send(ConnectionRecoveryCommand.Cancel(generation)) } }
            catch (_: RejectedExecutionException) {}
        }
        if (bound) {
            bound = false
            try { context.unbindService(connection) } catch (_: RuntimeException) {}
        }
    }

    /**
     * Closes before notifying; finally reports unavailability even if close throws, and the closed
     * guard keeps repeated failures from reporting twice.
     */
    private fun unavailable() {
        if (closed) return
        try { close() } finally { onUnavailable() }
    }

    private fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper())
    }

    private data class PendingAdmission(val generation: Long, val granted: () -> Unit)

    private class Query(val deadline: Runnable, var future: Future<*>? = null)

    private companion object {
        const val INITIAL_REPLY_TIMEOUT_MILLIS = 10_000L
        const val ADMISSION_CHECK_INTERVAL_MILLIS = 500L
        /**
         * Shared by all bindings: one daemon worker; with one task running and two queued, further
         * submissions are rejected, which query and close catch.
         */
        val transport = ThreadPoolExecutor(
            1,
            1,
            0,
            TimeUnit.MILLISECONDS,
            ArrayBlockingQueue(2),
            ThreadFactory { Thread(it, "EltetoRecoveryIPC").apply { isDaemon = true } },
            ThreadPoolExecutor.AbortPolicy()
        )
    }
}
