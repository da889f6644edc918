/*
 * Implements Function1 so that one class can serve as the setter callback for several Compose
 * states, with kind choosing the conversion. A value of the wrong type throws ClassCastException
 * instead of being stored.
 */
package app.session2

import app.model.ManagedDevice

/** Writes a callback value into [target]; [kind] selects how the value is converted first. */
    class StateSetter(
            val target: androidx.compose.runtime.MutableState<Any?>,
            val kind: Int,
    ) : kotlin.jvm.functions.Function1<Any?, kotlin.Unit> {
        override fun invoke(o: Any?) {
            when (kind) {
                // Non-digit characters are dropped before the call, so "12-34" is passed on as
                // "1234".
                0 -> target.value = R6.m_2.X(6, (o as String).filter { it.isDigit() })
                1 -> target.value = o as ManagedDevice
                2 -> target.value = o as String
                3 -> target.value = o as String
                4 -> target.value = o as Boolean
                5 -> target.value = o as Boolean
                6 -> target.value = R6.m_2.X(255, o as String)
                7 -> target.value = o as String
                8 -> target.value = o as Boolean
                9 -> target.value = o as String
                else -> target.value = M0.c_2((o as d1.p_2).W(0L))
            }
        }
    }
