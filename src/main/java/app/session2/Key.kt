/*
 * A Callback wrapping one string value, with data-class equality by value.
 */
package app.session2

data class Key(val value: String) : Callback
