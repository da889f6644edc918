/*
 * Holds one alias choice; requiresOtp defaults to true when omitted.
 */
package com.elteto.app

data class GrowthAcceptanceAliasOption(val alias: String, val maskedEmail: String, val requiresOtp: Boolean = true)
