/*
 * Holds the API base URLs the client can target. Two test URLs come from BuildConfig and three
 * fixed ones are literals. DEFAULT_API_BASE_URL points at the release URL, and a deprecated alias
 * reads through to it.
 */
package com.elteto.core.network

object EltetoEnvironment {
    const val TEST_API_BASE_URL = BuildConfig.TEST_API_BASE_URL
    const val RELEASE_API_BASE_URL = "https://api.vpn-service.example"
    const val AZURE_BACKUP_API_BASE_URL =
        "https://backup-api.vpn-service.example"
    const val CLOUDFRONT_BACKUP_API_BASE_URL = "https://cdn-api.vpn-service.example"
    const val TEST_CLOUDFRONT_API_BASE_URL = BuildConfig.TEST_CLOUDFRONT_API_BASE_URL
    val DEFAULT_API_BASE_URL: String = RELEASE_API_BASE_URL

    @Deprecated(
        message = "Misleading name. Use DEFAULT_API_BASE_URL for the active build target, or RELEASE_API_BASE_URL for the fixed production endpoint.",
        replaceWith = ReplaceWith("DEFAULT_API_BASE_URL")
    )
    val PRODUCTION_API_BASE_URL: String
        get() = DEFAULT_API_BASE_URL
}
