package com.elteto.app

import com.elteto.core.model.SharedNodeQualityProbe

/**
 * An authorized connection start: the connection id and the quality probe, either of which
 * may be absent.
 */
internal data class AuthorizedConnectionStart(
    val connectionId: String?,
    val qualityProbe: SharedNodeQualityProbe?,
    /** Optional identifier of the start request. */
    val requestId: String? = null,
)
