/*
 * Adapts libbox command-client callbacks to one of two roles, chosen by the private type tag:
 * session clients (0) pass connect, disconnect, log and status events to a ClientSession, and
 * recovery clients (1) merge connection events into a Connections cache and publish them to the
 * RecoveryToken's manager. Session callbacks act only through runIfActive with the ClientKey held
 * in data, so events from a client that is no longer current are dropped. Recovery callbacks check
 * the token's generation and run id under the manager's lock. A session adapter's data must hold
 * its ClientKey before the first callback, because every session callback casts it.
 */
package app.vpn

import app.replay.TaskLambda
import app.session2.SwitchThunk
import app.model.VpnTrafficSnapshot
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.ConnectionEvents
import io.nekohasekai.libbox.Connections
import io.nekohasekai.libbox.LogIterator
import io.nekohasekai.libbox.OutboundGroupIterator
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.libbox.StringIterator
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * type is 0 for the session constructor and 1 for the recovery constructor, and each override
 * checks it before casting data and host.
 */
internal class CommandClientAdapter private constructor(private val type: Int) : CommandClientHandler {
    // For session clients the key is assigned by the caller after construction.
    var data: Any? = null
    private var host: Any? = null

    constructor(session: ClientSession) : this(0) {
        this.host = session
    }

    constructor(token: RecoveryToken, cache: Connections) : this(1) {
        this.data = token
        this.host = cache
    }

    override fun clearLogs() {
    }

    override fun connected() {
        if (type != 0) return
        val key = data as ClientKey
        val session = host as ClientSession
        session.runIfActive(key) { session.onConnected() }
    }

    override fun disconnected(message: String) {
        if (type != 0) {
            val token = data as RecoveryToken
            RecoveryManager.finishDisconnect(token.manager, token.generation, token.reason)
            return
        }
        // A message containing "EOF" or "Unavailable" in any letter case, such as "rpc error:
        // unavailable", counts as retryable; any other message ends the session without a
        // reconnect.
        val shouldRetry = message.contains("EOF", ignoreCase = true) || message.contains("Unavailable", ignoreCase = true)
        val key = data as ClientKey
        val session = host as ClientSession
        // A null result from runIfActive makes the method return with no teardown; otherwise the
        // first element of the pair is the handle that is disconnected next.
        val activeState = session.runIfActive(key) { session.onDisconnected(this, message, shouldRetry) } as Pair<*, *>? ?: return
        val handle = activeState.first as ClientKey
        session.disconnectConnection(handle)
        val scope = session.scope
        if (shouldRetry) {
            val runner = session.launcher
            // A reconnect is launched only when a launcher exists and no connector is set.
            if (runner != null && session.connector == null) {
                scope.launch(block = ReconnectBlock(session, handle, runner))
            }
        }
        if (shouldRetry) {
            // The log write is queued only for retryable drops, after the reconnect launch above.
            scope.launch(block = LogWriteBlock(activeState, session))
        }
    }

    override fun initializeClashMode(modeList: StringIterator, currentMode: String) {
    }

    override fun setDefaultLogLevel(level: Int) {
    }

    override fun updateClashMode(newMode: String) {
    }

    override fun writeConnectionEvents(events: ConnectionEvents) {
        if (type == 0) return
        val cache = host as Connections
        cache.applyEvents(events)
        // After the events are applied, every cached entry is copied with four fields, and a null
        // outbound becomes an empty string.
        val entries = mutableListOf<MeteredConnection>()
        val iterator = cache.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entries.add(MeteredConnection(
                id = entry.id,
                outbound = entry.outbound.orEmpty(),
                uplinkTotal = entry.uplinkTotal,
                downlinkTotal = entry.downlinkTotal
            ))
        }
        val token = data as RecoveryToken
        val reset = events.reset
        val generation = token.generation.toLong()
        val sequence = token.reason.toLong()
        // The cache is updated even for a stale token, but the manager is updated only while its
        // generation and runId still equal the token's generation and reason, so results from an
        // older recovery run are dropped.
        synchronized(token.manager) {
            if (token.manager.generation.toLong() == generation && token.manager.runId.toLong() == sequence) {
                token.manager.cache.update(entries, reset)
                token.manager.logs = true
            }
        }
    }

    override fun writeGroups(message: OutboundGroupIterator) {
    }

    override fun writeLogs(messageList: LogIterator) {
        if (type != 0) return
        val key = data as ClientKey
        val session = host as ClientSession
        // Log lines are handled by SwitchThunk, and only while this client's key is still active.
        session.runIfActive(key, SwitchThunk(messageList, session, this))
    }

    override fun writeStatus(message: StatusMessage) {
        if (type != 0) return
        val key = data as ClientKey
        val snapshot = VpnTrafficSnapshot(
            uplink = message.uplink,
            downlink = message.downlink,
            uplinkTotal = message.uplinkTotal,
            downlinkTotal = message.downlinkTotal,
            connectionsIn = message.connectionsIn,
            connectionsOut = message.connectionsOut,
            updatedAt = System.currentTimeMillis()
        )
        val session = host as ClientSession
        // The task sets this flag during runIfActive, and the restart is called afterwards,
        // outside that call.
        val flag = Ref.BooleanRef()
        session.runIfActive(key, TaskLambda(session, snapshot, flag, 24))
        if (flag.element) session.recoveryManager?.restart()
    }
}
