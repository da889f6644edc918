/*
 * Forwards the activity's current intent to the container's dismiss store when invoked; holds no
 * state of its own.
 */
package app.session2

import com.elteto.app.MainActivity
import com.elteto.app.EltetoApplication

class ActivityIntentHandler(
    private val application: EltetoApplication,
    private val activity: MainActivity
) {
    suspend operator fun invoke() {
        application.container.dismissStore.handleIntent(activity.intent)
    }
}
