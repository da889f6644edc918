// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the platform's network interfaces, as the app reports them.
package io.nekohasekai.libbox;

public interface NetworkInterfaceIterator {
    boolean hasNext();

    NetworkInterface next();
}
