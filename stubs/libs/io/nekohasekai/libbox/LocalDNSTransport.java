// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// a DNS transport the platform offers the engine. The stand-in engine resolves nothing, so it
// never calls one.
package io.nekohasekai.libbox;

public interface LocalDNSTransport {
    boolean raw();

    void exchange(ExchangeContext ctx, byte[] message) throws Exception;

    void lookup(ExchangeContext ctx, String network, String domain) throws Exception;
}
