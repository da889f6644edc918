// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the stand-in sends no notifications to the platform, so the type has no members.
package io.nekohasekai.libbox;

public final class Notification {
    Notification() {
    }
}
