/*
 * Holds a list of untyped nodes and an optional promoUntil string.
 */
package app.billing

data class DedicatedNodeList(
    val nodes: ArrayList<Any?>,
    val promoUntil: String?
)
