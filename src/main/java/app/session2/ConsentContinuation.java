/*
 * Carries resumable state for ConnectionManager.resolveTarget, with public slots this class does
 * not read itself; invokeSuspend records the resumed value in result, sets the top bit of label,
 * then calls resolveTarget again with null and false arguments and this object as its
 * continuation.
 */
package app.session2;

import app.billing.GeoRepository;
import B6.ContinuationImpl;

public final class ConsentContinuation extends ContinuationImpl {

    public final ConnectionManager connectionManager;

    public boolean flag1;
    public GeoRepository geoRepository;
    public boolean flag2;
    public boolean flag3;
    public String key;
    public boolean flag4;
    public Object result;
    public int label;

    public ConsentContinuation(ConnectionManager connectionManager, ContinuationImpl continuation) {
        super(continuation);
        this.connectionManager = connectionManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.connectionManager.resolveTarget(null, null, false, false, false, false, null, false, this);
    }
}
