/*
 * Joins GeoRuleSetManager.RULE_SETS with a collection from the caller and keeps only the first
 * entry for each fileName. It passes the result to updateRuleSets and returns the manager dir's
 * absolute File. The defaults come first in the join, so when a file name clashes, the default
 * entry is the one kept.
 */
package app.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import app.model.GeoRuleSetRef;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Writes the default rule sets plus the extra ones, skipping entries with a file name already seen. */
public final class DuplicateRemover extends SuspendLambda implements Function2 {

    public final GeoRuleSetManager outer;
    /**
     * The extra rule sets to add after the defaults; create passes the same reference to each new
     * instance.
     */
    public final Object extraRuleSets;

    public DuplicateRemover(GeoRuleSetManager geoRuleSetManager, Collection collection, Continuation continuation) {
        super(2, continuation);
        this.outer = geoRuleSetManager;
        this.extraRuleSets = collection;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Object obj2 = this.extraRuleSets;
        return new DuplicateRemover(this.outer, (Collection) obj2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a new instance bound to the continuation and runs its body at once with Unit.
        return ((DuplicateRemover) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // The order matters: the defaults come first, so the duplicate check below keeps them over
        // extras with the same file name.
        Collection plus = CollectionsKt.plus((Iterable) GeoRuleSetManager.RULE_SETS, (Iterable) (Collection) this.extraRuleSets);
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        for (Object next : plus) {
            // HashSet.add returns false for a name it has already seen, so only the first entry
            // per name is kept, in the original order; for example, defaults [a, b] plus extras
            // [b, c] give [a, b from the defaults, c].
            if (hashSet.add(((GeoRuleSetRef) next).fileName())) {
                arrayList.add(next);
            }
        }
        GeoRuleSetManager.updateRuleSets(this.outer, arrayList);
        // Returns the absolute directory only after the update has run, so a failure there means
        // no directory is returned.
        return this.outer.dir.getAbsoluteFile();
    }
}
