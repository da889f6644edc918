package app.session2

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException

/**
 * SharedPreferences holder selected by [kind]: 1 keeps the app-scoped device id, 2 is the Firebase
 * Messaging store (cleared once after a restore from backup), any other value keeps the pending
 * crypto-payment invoice.
 */
internal class LocalIdStore(context: Context, private val kind: Int) {
    private val prefs: SharedPreferences = when (kind) {
        1 -> context.getSharedPreferences("elteto_device_id_store", Context.MODE_PRIVATE)
        2 -> {
            val created = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
            // The marker lives in the no-backup dir, so its absence on a non-empty store means a restore.
            val marker = File(ContextCompat.getNoBackupFilesDir(context), "com.google.android.gms.appid-no-backup")
            if (!marker.exists()) {
                try {
                    if (marker.createNewFile()) {
                        // The emptiness check and clear run only when this call created the
                        // marker, so restored state is cleared at most once while the marker
                        // survives.
                        val empty = synchronized(this) { created.all.isEmpty() }
                        if (!empty) {
                            Log.i("FirebaseMessaging", "App restored, clearing state")
                            synchronized(this) { created.edit().clear().commit() }
                        }
                    }
                } catch (e: IOException) {
                    // If the marker cannot be created, the store stays as it is and the next
                    // construction tries again.
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                    }
                }
            }
            created
        }

        else -> context.applicationContext.getSharedPreferences("elteto_direct_crypto_payment", Context.MODE_PRIVATE)
    }

    fun loadDeviceId(): String? {
        return prefs.getString("app_scoped_device_id", null).let(app.main.L2_2::a)
    }

    fun storeValue(value: String?) {
        when (kind) {
            // Only kind 0 writes asynchronously with apply, and null removes the invoice id. Every
            // other kind commits synchronously and throws when the write is not persisted.
            0 -> prefs.edit().also { editor ->
                if (value == null) editor.remove("pending_invoice_id") else editor.putString("pending_invoice_id", value)
            }
                .apply()

            else -> if (!prefs.edit().putString("app_scoped_device_id", value).commit())
                    throw IllegalStateException("device identity mirror was not persisted")
        }
    }
}
