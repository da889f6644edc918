/*
 * Holds the saved locals of ConfigState.fetchResource (a ConfigState, an ApiClient source, a
 * payload and a name) between suspensions. On resume it records the result, sets the top bit of
 * label and calls fetchResource with three nulls and itself.
 */
package app.session2;

import app.data.ApiClient;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResourceContinuation extends ContinuationImpl {
    public int label;
    public ConfigState savedConfig;
    public ApiClient source;
    public Object payload;
    public String name;
    public Object result;
    public final ConfigState config;

    public ResourceContinuation(ConfigState config, ContinuationImpl continuation) {
        super(continuation);
        this.config = config;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return config.fetchResource(null, null, null, this);
    }
}
