/*
 * Preferences edit that toggles one server id in the stored favorites set, adding it when missing
 * and removing it when present. create binds the MutablePreferences. invokeSuspend then copies the
 * current set, flips membership of the id captured at construction, and writes the new set back.
 */
package app.storage;

import java.util.Set;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ToggleSetItemCoroutine extends SuspendLambda implements Function2<MutablePreferences, Continuation<? super Unit>, Object> {
    public Object L$0;
    public final BootstrapStore this$0;
    public final String this$1;

    public ToggleSetItemCoroutine(BootstrapStore bootstrapStore, String str, Continuation continuation) {
        super(2, continuation);
        this.this$0 = bootstrapStore;
        this.this$1 = str;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        ToggleSetItemCoroutine coroutine = new ToggleSetItemCoroutine(this.this$0, this.this$1, continuation);
        coroutine.L$0 = obj;
        return coroutine;
    }

    @Override
    public final Object invoke(MutablePreferences mutablePreferences, Continuation<? super Unit> continuation) {
        return ((ToggleSetItemCoroutine) create(mutablePreferences, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.L$0;
        Set stored = (Set) mutablePreferences.get(this.this$0.modeState.favoriteServerIds);
        // A missing key counts as an empty set, and working on a copy leaves the stored set
        // untouched while it is changed.
        Set mutableSet = CollectionsKt.toMutableSet((Iterable) (stored == null ? SetsKt.emptySet() : stored));

        // Adds the id if absent, otherwise removes it.
        if (!mutableSet.add(this.this$1)) {
            // add returns false only when the id was already present. So with favorites {a, b},
            // toggling b gives {a}, and toggling c gives {a, b, c}.
            mutableSet.remove(this.this$1);
        }

        // The whole set is written back even when it becomes empty; the key is not removed.
        mutablePreferences.set(this.this$0.modeState.favoriteServerIds, mutableSet);
        return Unit.INSTANCE;
    }
}
