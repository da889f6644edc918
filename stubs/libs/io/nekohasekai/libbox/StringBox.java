// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// a boxed, possibly absent string such as the tun's DNS server address.
package io.nekohasekai.libbox;

public final class StringBox {
    private final String value;

    StringBox(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
