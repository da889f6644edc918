/*
 * Defines the Expired case of RedeemStatus, holding an AccessStatus.
 */
package app.session2

import app.model.AccessStatus

data class Expired(val status: AccessStatus) : RedeemStatus
