/*
 * ConnectionGrant variant with a nullable reason and nullable next-eligible millisecond time.
 */
package app.model

data class AdUnavailable(val reason: String?, val nextEligibleAtMillis: Long?) : ConnectionGrant
