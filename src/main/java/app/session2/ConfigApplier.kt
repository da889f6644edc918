package app.session2

import model.ScreenState

/** Variant 0 sets a boolean semantics property on the receiver; any other variant copies the [ScreenState] with the flag. */
class ConfigApplier(@JvmField val variant: Int, @JvmField val flag: Boolean) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (variant) {
        0 -> {
            m1.o_2.A.a(value as m1.i_2, flag)
            // Returning Unit gives variant 0 a value for the Any? result.
            Unit
        }
        else -> (value as ScreenState).copy(isFocused = flag)
    }
}
