/*
 * Declares a singleton with no members, visible only inside this module.
 */
package com.elteto.core.network

internal object UnauthorizedRetryMarker
