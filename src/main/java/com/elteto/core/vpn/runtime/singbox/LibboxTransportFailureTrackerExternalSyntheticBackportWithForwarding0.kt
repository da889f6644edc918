/*
 * An empty class with no members, state or behavior.
 */
package com.elteto.core.vpn.runtime.singbox

class LibboxTransportFailureTrackerExternalSyntheticBackportWithForwarding0
