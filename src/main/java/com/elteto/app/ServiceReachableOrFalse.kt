/*
 * Asks the classifier whether the service is reachable, treating any failure as unreachable.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import java.util.concurrent.CancellationException

internal suspend fun serviceReachableOrFalse(classifier: BootstrapNetworkClassifier): Boolean = try {
    classifier.serviceReachable()
} catch (cancelled: CancellationException) {
    throw cancelled
} catch (ignored: Exception) {
    false
}
