/*
 * Exposes the ViewTextInput constructor as a function from View.
 */
package editor.input

import android.view.View

object ViewStateFactory {
    val FACTORY: (View) -> ViewTextInput = ::ViewTextInput
}
