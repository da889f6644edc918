/*
 * Pairs a Lifecycle with a mutable list of untyped entries.
 */
package app.activity

import androidx.lifecycle.Lifecycle

class LifecycleHolder(val lifecycle: Lifecycle) {
    val entries = ArrayList<Any?>()
}
