/*
 * Request body type with no properties, so it serializes as an empty JSON object.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
class StripePortalSessionRequestDto
