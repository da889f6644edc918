/*
 * Holds a boost lease together with the node endpoint, config and recovery authorization it
 * activated.
 */
package app.model

data class BoostActivation(
    val lease: BoostLease,
    val nodeId: String,
    val host: String,
    val port: Int,
    val protocol: String,
    val config: ServerConfig,
    val recovery: BoostRecoveryAuthorization
)
