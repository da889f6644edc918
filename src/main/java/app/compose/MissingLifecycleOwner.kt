/*
 * Default supplier that throws IllegalStateException when no LocalLifecycleOwner was provided.
 */
package app.compose

import androidx.lifecycle.LifecycleOwner

object MissingLifecycleOwner : () -> LifecycleOwner {
    override fun invoke(): LifecycleOwner = error("CompositionLocal LocalLifecycleOwner not present")
}
