/*
 * Carries a list of alias strings as a Binding value.
 */
package app.session2

data class AliasesReady(val aliases: List<String>) : Binding
