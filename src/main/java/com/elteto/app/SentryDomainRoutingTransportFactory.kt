package com.elteto.app

import io.sentry.AsyncHttpTransportFactory
import io.sentry.ITransportFactory
import io.sentry.RequestDetails
import io.sentry.SentryOptions
import io.sentry.transport.ITransport

/**
 * Sends crash envelopes to the crash relay on the current API origin: the DSN's envelope URL keeps
 * its path and takes the scheme, host and port of [currentApiBaseUrl] (see [rewriteEnvelopeUrl]).
 */
internal class DomainRoutingTransportFactory(
    private val currentApiBaseUrl: () -> String,
) : ITransportFactory {
    override fun create(options: SentryOptions, requestDetails: RequestDetails): ITransport =
        AsyncHttpTransportFactory().create(
            options,
            RequestDetails(rewriteEnvelopeUrl(requestDetails.url.toString(), currentApiBaseUrl()), requestDetails.headers),
        )
}
