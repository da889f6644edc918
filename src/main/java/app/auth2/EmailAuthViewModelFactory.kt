/*
 * Creates a new EmailAuthViewModel from the captured arguments on each create call. require throws
 * IllegalArgumentException for any class that EmailAuthViewModel is not assignable to, so the
 * unchecked cast only sees compatible types.
 */
package app.auth2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class EmailAuthViewModelFactory(
    private val dependencies: EmailAuthDependencies,
    private val mode: AuthMode,
    private val referralCode: String?,
    private val email: String?,
    private val infoMessage: UiMessage?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(EmailAuthViewModel::class.java)) {
            "Unsupported ViewModel class: ${modelClass.name}"
        }
        return EmailAuthViewModel(dependencies, mode, referralCode, email, infoMessage) as T
    }
}
