/*
 * Bundles three values named io, default and main, each with a default.
 */
package net.alletec

import U6.N_2
import U6.x_2
import Z6.n_2
import b7.d_2

data class AppDispatchers(
    val io: x_2 = d_2.w,
    val default: x_2 = N_2.a,
    val main: x_2 = n_2.a
)
