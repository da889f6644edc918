/*
 * Coarse connectivity states; classifyFailure returns early unless ONLINE.
 */
package com.elteto.feature.bootstrap

enum class BootstrapNetworkState { OFFLINE, LIMITED, ONLINE }
