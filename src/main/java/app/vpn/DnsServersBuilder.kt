/*
 * Appends DNS server entries to a JSON array in a fixed order. First comes a remote server built
 * from the configured address, detour and address resolver, then a direct server. Any mode other
 * than 0 adds a fake-IP server next. A local bootstrap server goes last, and only when an address
 * resolver is set.
 */
package app.vpn

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class DnsServersBuilder(
    private val dnsConfig: DnsServerConfig,
    private val directDns: String,
    private val mode: Int,
) {
    fun build(array: JsonArrayBuilder) {
        val dnsServer = SessionUtils.dnsServer(
            "dns-remote",
            dnsConfig.address,
            dnsConfig.detour,
            dnsConfig.addressResolver,
        )
        // The two branches build the same entries in the same order and differ only by the fake-IP
        // entry.
        if (mode == 0) {
            array.add(dnsServer)
            array.add(SessionUtils.dnsServerDirect("dns-direct", directDns))
            if (dnsConfig.addressResolver != null) {
                array.add(SessionUtils.dnsServerDirect("dns-bootstrap", "local"))
            }
        } else {
            array.add(dnsServer)
            array.add(SessionUtils.dnsServerDirect("dns-direct", directDns))
            array.add(
                buildJsonObject {
                    put("tag", "dns-fakeip")
                    put("address", "fakeip")
                },
            )
            if (dnsConfig.addressResolver != null) {
                array.add(SessionUtils.dnsServerDirect("dns-bootstrap", "local"))
            }
        }
    }
}
