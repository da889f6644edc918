/*
 * Holds an alias and masked email as one EmailBindingState variant.
 */
package app.session2

data class Binding constructor(
    val alias: String,
    val maskedEmail: String,
) : EmailBindingState
