@file:JvmName("SentryCrashReporterKt")

package com.elteto.app

import java.net.URI

/**
 * Re-points a Sentry envelope URL at the API origin: scheme/host/port are
 * taken from [apiBaseUrl], while the path/query of [envelopeUrl] are kept
 * verbatim.
 */
fun rewriteEnvelopeUrl(envelopeUrl: String, apiBaseUrl: String): String {
  val base = URI(apiBaseUrl)
  val old = URI(envelopeUrl)
  // Port -1 (none in apiBaseUrl) is omitted. The base path, user info and the envelope fragment
  // are dropped.
  val port = if (base.port == -1) "" else ":${base.port}"
  val query = old.rawQuery?.let { "?$it" } ?: ""
  return "${base.scheme}://${base.host}$port${old.rawPath ?: ""}$query"
}
