/*
 * Saved frame for ForegroundMonitor.storeQuotaEntry: while that method is suspended, its Mutex,
 * owner, card id, preferences and last result live in these fields.
 */
package app.session2;

import app.model.CommunicationPreferences;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class CardLookupContinuation extends ContinuationImpl {
    public Mutex key;
    public ForegroundMonitor owner;
    public Object result;
    public int stateBits;
    public String cardId;
    public CommunicationPreferences card;
    public final ForegroundMonitor outer;

    public CardLookupContinuation(ForegroundMonitor outer, Continuation continuation) {
        super(continuation);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit of stateBits marks a resumed call; storeQuotaEntry then gets null
        // for its first argument, so only this frame carries state into it.
        this.stateBits |= Integer.MIN_VALUE;
        return this.outer.storeQuotaEntry(null, this);
    }
}
