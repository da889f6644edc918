/*
 * Represents an empty kotlinx-serializable request, and its Companion supplies the matching
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.Serializable;

/**
 * Serializable request body without fields.
 */
@Serializable
public final class PortalSessionRequest {

    public static final PortalSessionRequestCompanion Companion = new PortalSessionRequestCompanion();
}
