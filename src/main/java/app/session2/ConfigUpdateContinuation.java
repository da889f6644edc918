/*
 * Stores the suspended state of ConnectionManager.updateConfig: a repository, a server, a set, a
 * name, a boolean flag, the last result and the label. On resume it records the result, sets the
 * top bit of label and calls updateConfig again with null and false arguments, passing itself as
 * the continuation.
 */
package app.session2;

import java.util.Set;

import app.data.ConnectionRepositoryPlaceholder;
import app.model.ServerModel;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigUpdateContinuation extends ContinuationImpl {
    public int label;
    public ConnectionRepositoryPlaceholder repository;
    public ServerModel server;
    public Set set;
    public String name;
    public boolean value;
    public Object result;
    public final ConnectionManager owner;

    public ConfigUpdateContinuation(ConnectionManager owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.updateConfig(null, null, null, null, false, this);
    }
}
