/*
 * Wraps untranslated text, such as an exception message, as a UiMessage.
 */
package app.auth2

internal data class Raw(val value: String) : UiMessage
