// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the tun settings the engine takes from the config's "tun" inbound and hands to
// PlatformInterface.openTun. Each getter returns a fresh iterator.
package io.nekohasekai.libbox;

import java.util.List;

/**
 * Immutable tun settings that only this package can build. The constructor copies each list with
 * List.copyOf, so a null list or a null element throws NullPointerException, and later changes to
 * the caller's lists do not show here.
 */
public final class TunOptions {
    private final int mtu;
    private final List<RoutePrefix> inet4Address;
    private final List<RoutePrefix> inet6Address;
    private final List<RoutePrefix> inet4RouteAddress;
    private final List<RoutePrefix> inet6RouteAddress;
    private final List<RoutePrefix> inet4RouteExcludeAddress;
    private final List<RoutePrefix> inet6RouteExcludeAddress;
    private final List<String> includePackage;
    private final List<String> excludePackage;
    private final String dnsServerAddress;

    TunOptions(int mtu, List<RoutePrefix> inet4Address, List<RoutePrefix> inet6Address,
            List<RoutePrefix> inet4RouteAddress, List<RoutePrefix> inet6RouteAddress,
            List<RoutePrefix> inet4RouteExcludeAddress, List<RoutePrefix> inet6RouteExcludeAddress,
            List<String> includePackage, List<String> excludePackage, String dnsServerAddress) {
        this.mtu = mtu;
        this.inet4Address = List.copyOf(inet4Address);
        this.inet6Address = List.copyOf(inet6Address);
        this.inet4RouteAddress = List.copyOf(inet4RouteAddress);
        this.inet6RouteAddress = List.copyOf(inet6RouteAddress);
        this.inet4RouteExcludeAddress = List.copyOf(inet4RouteExcludeAddress);
        this.inet6RouteExcludeAddress = List.copyOf(inet6RouteExcludeAddress);
        this.includePackage = List.copyOf(includePackage);
        this.excludePackage = List.copyOf(excludePackage);
        this.dnsServerAddress = dnsServerAddress;
    }

    public int getMTU() {
        return mtu;
    }

    public RoutePrefixIterator getInet4Address() {
        return Iterators.routePrefixes(inet4Address);
    }

    public RoutePrefixIterator getInet6Address() {
        return Iterators.routePrefixes(inet6Address);
    }

    public RoutePrefixIterator getInet4RouteAddress() {
        return Iterators.routePrefixes(inet4RouteAddress);
    }

    public RoutePrefixIterator getInet6RouteAddress() {
        return Iterators.routePrefixes(inet6RouteAddress);
    }

    public RoutePrefixIterator getInet4RouteExcludeAddress() {
        return Iterators.routePrefixes(inet4RouteExcludeAddress);
    }

    public RoutePrefixIterator getInet6RouteExcludeAddress() {
        return Iterators.routePrefixes(inet6RouteExcludeAddress);
    }

    public StringIterator getIncludePackage() {
        return Iterators.strings(includePackage);
    }

    public StringIterator getExcludePackage() {
        return Iterators.strings(excludePackage);
    }

    /** The DNS server the tun announces (the address after the tun's first IPv4 address); null without one. */
    public StringBox getDNSServerAddress() {
        return dnsServerAddress == null ? null : new StringBox(dnsServerAddress);
    }
}
