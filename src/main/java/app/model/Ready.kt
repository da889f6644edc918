/*
 * ProvisioningResult success case, carrying the VpnNodeConfig to connect with.
 */
package app.model

data class Ready(val config: VpnNodeConfig) : ProvisioningResult
