// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// address prefixes of a tun, walked once.
package io.nekohasekai.libbox;

public interface RoutePrefixIterator {
    boolean hasNext();

    RoutePrefix next();
}
