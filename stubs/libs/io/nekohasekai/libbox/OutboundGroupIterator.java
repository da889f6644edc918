// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// outbound groups are never reported by the stand-in, so the type has no members.
package io.nekohasekai.libbox;

public interface OutboundGroupIterator {
}
