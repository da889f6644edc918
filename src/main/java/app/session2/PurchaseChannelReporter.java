/*
 * Shared stateless callback that, for a PurchaseRequest, logs a warning with the request's surface
 * and the distribution channel, then tracks a purchase_channel_not_allowed event carrying both
 * values.
 */
package app.session2;

import android.util.Log;
import functions.Callback;
import app.billing.PurchaseRequest;
import app.network.dto.ClientIdentity;
import collections.MapsKt;
import core.AuthResult;
import core.Unit;

public final class PurchaseChannelReporter implements Callback {
    public static final PurchaseChannelReporter INSTANCE = new PurchaseChannelReporter();

    @Override
    public final Object invoke(Object obj) {
        AuthResult[] pairs = new AuthResult[2];
        PurchaseRequest purchaseRequest = (PurchaseRequest) obj;
        String str = purchaseRequest.surface;
        ClientIdentity clientIdentity = DistributionChannel.channel;
        // String concatenation turns a null surface or channel into the text "null" rather than
        // throwing.
        Log.w("AcmePurchase", "purchase channel not allowed surface=" + str + " channel=" + clientIdentity.channel);
        EventSink eventSink = ReferralTracking.sink;
        String str2 = clientIdentity.channel;
        // Entries go in as surface, then channel, and MapsKt.mapOf receives them in that order.
        pairs[0] = new AuthResult("surface", str);
        pairs[1] = new AuthResult("channel", str2);
        eventSink.track("purchase_channel_not_allowed", MapsKt.mapOf(pairs));
        return Unit.INSTANCE;
    }
}
