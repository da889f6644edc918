package app.billing

/** Submits the session request through the holder's gateway. */
internal class StoreSessionJob(
    private val holder: SessionHolder,
    private val email: String,
    private val password: String,
    private val aud: String,
    private val appVersion: String,
) {
    suspend fun run() {
        // The request is built with the same gateway that runs it.
        holder.gateway.runWrapped(SubmitPlanRequest(holder.gateway, email, password, aud, appVersion))
    }
}
