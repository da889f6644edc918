package app.session2;

import app.billing.AliasDto;
import app.billing.PurchaseUpdater;

/** Referral analytics */
public abstract class ReferralTracking {

    /**
     * Volatile, so a sink replaced on one thread is seen by later calls on others.
     */
    public static volatile EventSink eventSink = AnalyticsTracker.eventSink;
    public static volatile AliasDto aliasDto = PurchaseUpdater.INSTANCE;

    /** Logs a "share" feature use and a referral_share event with the given method */
    public static void logReferralShare(String method) {
        // Each share logs two events: feature_use with key share, then referral_share with the
        // method.
        TelemetryManager.INSTANCE.track("feature_use",
                w6.x_2.e(new v6.Pair("key", "share")));
        eventSink.track("referral_share",
                w6.x_2.e(new v6.Pair("method", method)));
    }
}
