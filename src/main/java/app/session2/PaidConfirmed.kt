/*
 * A PaymentState variant that holds a ProfileInfo and compares by value.
 */
package app.session2

import app.model.ProfileInfo

internal data class PaidConfirmed(val profile: ProfileInfo) : PaymentState
