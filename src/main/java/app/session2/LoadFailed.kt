/*
 * Wraps a failed load's error code; data class equality compares only errorCode.
 */
package app.session2

data class LoadFailed(val errorCode: String)
