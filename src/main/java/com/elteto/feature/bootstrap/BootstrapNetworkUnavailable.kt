/*
 * Exception carrying a BootstrapNetworkState, with no message or cause.
 */
package com.elteto.feature.bootstrap

internal class BootstrapNetworkUnavailable(val state: BootstrapNetworkState) : Exception()
