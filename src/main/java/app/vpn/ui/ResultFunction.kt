/*
 * Function1 whose kind picks the action: kind 0 calls b(false) on the input, kinds 1 and 2 return
 * p_2.b, and higher kinds call d_2.A.
 */
package app.vpn.ui

import L0.d_2
import L0.k
import L0.p_2
import L0.t_2

/**
 * Maps one input to a result by kind.
 */
class ResultFunction(
    val kind: Int
) : Function1<Any, Any> {
    override fun invoke(input: Any): Any = when (kind) {
        0 -> {
            (input as k).b(false)
            Unit
        }
        1 -> {
            p_2.b
        }
        2 -> {
            p_2.b
        }
        // Kinds 3 and up pass the input and 7 to d_2.A, and return false when that yields null.
        3 -> (d_2.A(input as t_2, 7) ?: false)
        else -> (d_2.A(input as t_2, 7) ?: false)
    }
    companion object {
        val FIRST = ResultFunction(0)
        val SECOND = ResultFunction(1)
        val THIRD = ResultFunction(2)
        val FOURTH = ResultFunction(3)
        val FIFTH = ResultFunction(4)
    }
}
