/*
 * Function0 that returns false for kind 0 and Unit for any other kind; FALSE and UNIT are the
 * shared instances.
 */
package app.vpn.ui

/**
 * Returns a constant value when invoked.
 */
class ConstantFunction(
    val kind: Int
) : Function0<Any> {
    override fun invoke(): Any = when (kind) {
        0 -> false
        else -> Unit
    }
    companion object {
        val FALSE = ConstantFunction(0)
        val UNIT = ConstantFunction(1)
    }
}
