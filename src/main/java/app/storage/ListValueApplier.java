/*
 * Preferences edit block that encodes a list of ConfigTemplate entries to a JSON string and passes
 * it to BootstrapStore.writeOptional under the templatesKey. The JSON instance comes from the
 * store, and the list serializer is built around ConfigTemplate's serializer. An empty list skips
 * encoding and passes null instead.
 */
package app.storage;

import java.util.ArrayList;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.model.ConfigTemplate;

public final class ListValueApplier extends SuspendLambda implements Function2 {
    public final BootstrapStore context;

    /**
     * Holds the caller's list by reference. Any changes made to it before the body runs show up in
     * what is encoded.
     */
    public final ArrayList entries;

    public Object scope;

    public ListValueApplier(BootstrapStore store, ArrayList arrayList, Continuation continuation) {
        super(2, continuation);
        this.context = store;
        this.entries = arrayList;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ListValueApplier applier = new ListValueApplier(this.context, this.entries, continuation);
        applier.scope = obj;
        return applier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ListValueApplier applier = (ListValueApplier) create((MutablePreferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        applier.invokeSuspend(unit);
        // The body completes without suspending, so Unit is returned as soon as it finishes.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(obj);
        MutablePreferences editor = (MutablePreferences) this.scope;
        BootstrapStore store = this.context;
        Preferences.Key preferenceKey = store.modeState.templatesKey;
        ArrayList arrayList = this.entries;
        // An empty list is stored as absent.
        String string = arrayList.isEmpty() ? null : this.context.json.encodeToString(new j7.d_2(ConfigTemplate.Companion.serializer(), 0), arrayList);
        BootstrapStore.writeOptional(store, editor, preferenceKey, string);
        return Unit.INSTANCE;
    }
}
