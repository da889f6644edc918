/*
 * Creates a ViewModel by reflection through the no-argument constructor and wraps the three
 * reflection failures in a RuntimeException that names the class.
 */
package app.update

import androidx.lifecycle.ViewModel

/** Creates [modelClass] through its no-argument constructor. */
fun createViewModel(modelClass: Class<*>): ViewModel =
    try {
        // A class that is not a ViewModel fails this cast with an uncaught ClassCastException.
        modelClass.getDeclaredConstructor().newInstance() as ViewModel
    } catch (e: NoSuchMethodException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: InstantiationException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: IllegalAccessException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
