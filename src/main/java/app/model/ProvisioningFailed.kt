/*
 * ProvisioningResult failure case, with an optional message and a local-transport flag.
 */
package app.model

data class ProvisioningFailed(val message: String?, val localTransportFailure: Boolean) : ProvisioningResult
