/*
 * Request tag that marks a replay, so the interceptor never switches again.
 */
package com.elteto.core.network

internal object ApiBaseUrlRetryMarker
