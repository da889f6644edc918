/*
 * Holds five values of independent types; the fourth must be non-null.
 */
package app.servers

data class Quintuple<A, B, C, D : Any, E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
)
