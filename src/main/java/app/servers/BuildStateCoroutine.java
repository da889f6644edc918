/*
 * Combines a grouped server snapshot, a name, a tag set, a subscription state and an options map
 * into one AppConfigCompanion. Each call to a(...) builds a new instance, copies the five
 * arguments into its fields and runs invokeSuspend at once. That body has no suspension point, so
 * the companion is returned directly rather than a suspended marker.
 */
package app.servers;

import J6.h_2;
import app.model.GroupedServerSnapshot;
import app.model.SubscriptionState;
import java.util.Map;
import java.util.Set;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class BuildStateCoroutine extends SuspendLambda implements h_2 {

    public GroupedServerSnapshot config;
    public String name;
    public Set tags;
    public SubscriptionState source;
    public Map options;

    public BuildStateCoroutine(Continuation continuation) {
        // Arity 6 matches the five data arguments of a(...) plus the continuation passed as its
        // last argument.
        super(6, continuation);
    }

    @Override
    public final Object a(Object o, Object o2, Object o3, Object o4, Object o5, Object o6) {
        // A fresh instance per call keeps concurrent invocations from overwriting each other's
        // fields.
        BuildStateCoroutine continuation = new BuildStateCoroutine((Continuation) o6);
        continuation.config = (GroupedServerSnapshot) o;
        continuation.name = (String) o2;
        continuation.tags = (Set) o3;
        continuation.source = (SubscriptionState) o4;
        continuation.options = (Map) o5;
        return continuation.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(o);
        GroupedServerSnapshot config = this.config;
        String name = this.name;
        Set tags = this.tags;
        SubscriptionState source = this.source;
        Map options = this.options;
        // Only the boolean from hasAccess() reaches the companion; the rest of the
        // SubscriptionState is dropped here.
        return new AppConfigCompanion(config, name, tags, source.hasAccess(), options);
    }
}
