package com.elteto.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Process

import app.session2.CollectFlowCoroutine
import app.session2.ConnectionGenerationCheck
import app.session2.ScopedConnectionHolder
import app.session2.SessionController

import U6.C_2
import U6.E_2

import ipc.ApiDomainCandidateSerializer

import kotlin.jvm.internal.z_2

import recovery.ConnectionRecoveryBody

class ConnectionRecoveryService : Service() {

    var recoveryController: ScopedConnectionHolder? = null
    var cachedBinder: ApiDomainCandidateSerializer? = null

    override fun onBind(intent: Intent): IBinder? {
        // Only explicit binds to this service from this package, without extras, are served
        if (intent.action != null) return null
        if (intent.component?.className !=
            "com.elteto.app.ConnectionRecoveryService" ||
            intent.component?.packageName != packageName) return null
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) return null
        // Repeated binds get the same binder, so no second holder is built while one is cached.
        cachedBinder?.let { return it }
        val container = (application as EltetoApplication).container
        val controller = container.remoteFlags.value as SessionController
        // Under the controller's lock, the old cached state is closed before a new one replaces
        // it, so only one holder stays cached.
        val state = synchronized(controller) {
            controller.cachedState?.close()
            // Read before activeJob is overwritten below, so the body, the check and the collector
            // all get the job being replaced.
            val previousJob = controller.activeJob
            val generation = z_2(0)
            val owner = z_2(0)
            // owner must hold the holder before the collector launched below is given owner.
            owner.u = ScopedConnectionHolder(
                controller.scope,
                ConnectionRecoveryBody(previousJob, generation, controller, owner, null),
                ConnectionGenerationCheck(previousJob, generation, controller, null),
            )
            controller.activeJob = E_2.e(
                controller.scope,
                null,
                C_2.UNDISPATCHED,
                CollectFlowCoroutine(previousJob, owner, null),
                1,
            )
            val createdState = owner.u as ScopedConnectionHolder
            controller.cachedState = createdState
            createdState
        }
        recoveryController = state
        val binder = ApiDomainCandidateSerializer(
            Process.myUid(),
            state.debouncer::accept,
        )
        cachedBinder = binder
        return binder
    }

    /**
     * Returning false means onRebind is never called. The cleared binder makes the next onBind
     * build a fresh holder.
     */
    override fun onUnbind(intent: Intent): Boolean {
        recoveryController?.close()
        recoveryController = null
        cachedBinder = null
        return false
    }

    /**
     * Start requests are stopped at once and not restarted; only binding keeps this service
     * running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        recoveryController?.close()
        recoveryController = null
        cachedBinder = null
        super.onDestroy()
    }
}
