// Stand-in for Google Mobile Ads' LoadAdError, which no registry serves here; the error every ad
// load ends with, since the stand-in has no ad to serve.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
