/*
 * Clears the session's input state, then hands the text to the repository.
 */
package app.session2

class SubmitTextCoroutine(
    val session: SessionViewModel,
) : suspend (String) -> Unit {
    override suspend fun invoke(text: String) {
        session.inputState.clear()
        session.repository.submit(text)
    }
}
