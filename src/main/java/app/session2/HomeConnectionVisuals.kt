/*
 * Immutable value bundle of badge and headline texts, a colour, a brush, an icon and three display
 * flags.
 */
package app.session2

data class HomeConnectionVisuals(
    val badge: String,
    val color: N0.u_2,
    val powerBrush: N0.p_2,
    val headline: String,
    val subline: String,
    val connectedFamily: Boolean,
    val showDuration: Boolean,
    val contextIcon: T0.f_2,
    val showProgress: Boolean
)
