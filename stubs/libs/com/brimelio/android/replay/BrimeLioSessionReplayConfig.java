// Stand-in for the BrimeLio product-analytics SDK (com.brimelio), which no registry serves here;
// session-replay settings. The stand-in records no sessions, so it has no settings.
package com.brimelio.android.replay;

public final class BrimeLioSessionReplayConfig {
    public BrimeLioSessionReplayConfig() {
    }
}
