/*
 * Pairs a key with an isVip flag.
 */
package app.model

public data class Section(val key: String, val isVip: Boolean)
