// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the stand-in never monitors neighbours, so the type has no members.
package io.nekohasekai.libbox;

public interface NeighborUpdateListener {
}
