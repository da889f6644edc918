// Stand-in for the BrimeLio product-analytics SDK (com.brimelio), which no registry serves here;
// error-tracking settings. The stand-in captures no exceptions on its own either way.
package com.brimelio;

public final class BrimeLioErrorTrackingConfig {
    private boolean autoCapture;

    public BrimeLioErrorTrackingConfig() {
    }

    public boolean getAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }
}
