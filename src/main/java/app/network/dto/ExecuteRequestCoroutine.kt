package app.network.dto

// Passes the request to the owner's auth manager, if one is set; yields null when there is none.
class ExecuteRequestCoroutine(private val owner: AuthInterceptor, val request: RequestSessionSnapshot) {

	suspend operator fun invoke(): Unit? {
		val authManager = owner.authManager ?: return null
		// Submission is passed as a lambda, so it runs only if verifyUnchanged calls it.
		authManager.sessionVerifier.verifyUnchanged(
			request,
			{ authManager.submit(request) },
			authManager.sessionStarter,
			authManager.tunnelRefreshJob,
		)
		return Unit
	}
}
