// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// only a type in the platform interface; it has no members here.
package io.nekohasekai.libbox;

public final class WIFIState {
    WIFIState() {
    }
}
