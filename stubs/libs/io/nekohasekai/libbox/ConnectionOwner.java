// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the app's answer to PlatformInterface.findConnectionOwner.
package io.nekohasekai.libbox;

public final class ConnectionOwner {
    private int userId;
    private String userName;
    private StringIterator androidPackageNames;

    public ConnectionOwner() {
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAndroidPackageNames(StringIterator androidPackageNames) {
        this.androidPackageNames = androidPackageNames;
    }
}
