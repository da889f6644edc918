/*
 * A Binding carrying an alias, masked email and nullable error message.
 */
package app.session2

data class AwaitingCode(
    val alias: String,
    val maskedEmail: String,
    val errorMessage: String?,
) : Binding
