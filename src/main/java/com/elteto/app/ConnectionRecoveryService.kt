package com.elteto.app

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Process
import com.elteto.core.vpn.api.ConnectionRecoveryBinder

class ConnectionRecoveryService : Service() {

    private var recoveryOwner: ConnectionRecoveryOwner? = null
    private var cachedBinder: IBinder? = null

    override fun onBind(intent: Intent): IBinder? {
        // Only explicit binds to this service from this package, without extras, are served
        if (intent.action != null) return null
        if (intent.component?.className !=
            "com.elteto.app.ConnectionRecoveryService" ||
            intent.component?.packageName != packageName) return null
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) return null
        // Repeated binds get the same binder, so no second owner is bound while one is cached.
        cachedBinder?.let { return it }
        // Binding a new owner closes the previous one, so only one owner receives commands.
        val owner = (application as EltetoApplication).container.bindConnectionRecovery()
        recoveryOwner = owner
        val binder = ConnectionRecoveryBinder(Process.myUid(), owner.gate::accept)
        cachedBinder = binder
        return binder
    }

    /**
     * Returning false means onRebind is never called. The cleared binder makes the next onBind
     * bind a fresh owner.
     */
    override fun onUnbind(intent: Intent): Boolean {
        recoveryOwner?.close()
        recoveryOwner = null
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
        recoveryOwner?.close()
        recoveryOwner = null
        cachedBinder = null
        super.onDestroy()
    }
}
