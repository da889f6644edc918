/*
 * When invoked as a suspend function, it queries the email login flag.
 */
package app.session2

class EmailLoginCheck(
  private val appContainer: AppContainer,
) : suspend () -> Unit {
  override suspend fun invoke() {
    this.appContainer.settingsStore.isFlagEnabled("email_login_required")
  }
}
