package app.storage

import android.content.Context
import app.update.preferencesDataStore

/** App-wide settings DataStore. */
internal val Context.appPreferencesDataStore by preferencesDataStore(name = "elteto_app_preferences")

/** Whitelist for the forced protocol override. Unknown → `auto`. */
fun normalizeProtocol(protocol: String?): String = when (protocol?.trim()?.lowercase()) {
    "vless" -> "vless"
    "wireguard" -> "wireguard"
    else -> "auto"
}
