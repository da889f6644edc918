// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the engine hands lists of strings to the app through this, and the app hands its own back.
package io.nekohasekai.libbox;

public interface StringIterator {
    boolean hasNext();

    String next();
}
