// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the connections held by a Connections aggregate.
package io.nekohasekai.libbox;

public interface ConnectionIterator {
    boolean hasNext();

    Connection next();
}
