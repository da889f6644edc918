/*
 * Writes the default RULE_SETS through GeoRuleSetManager.updateRuleSets, then returns the GEOIP_CN
 * and GEOSITE_CN file paths in the manager's dir as a GeoAssetPaths pair. Unlike CacheFileCheck,
 * it does not check afterwards whether the files are ready.
 */
package app.billing;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Writes the default rule sets and returns the paths of the geo rule set files. */
public final class CacheFilePairLoad extends SuspendLambda implements Function2 {
    /**
     * The manager whose dir and rule sets this body acts on; create copies it into each new
     * instance.
     */
    public final GeoRuleSetManager outer;

    public CacheFilePairLoad(GeoRuleSetManager geoRuleSetManager, Continuation continuation) {
        super(2, continuation);
        this.outer = geoRuleSetManager;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CacheFilePairLoad(this.outer, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call creates a new instance bound to the given continuation and runs it right away
        // with Unit.
        return ((CacheFilePairLoad) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // The update runs before the paths are built, so an exception thrown here ends the body
        // and no paths are returned.
        GeoRuleSetManager.updateRuleSets(this.outer, GeoRuleSetManager.RULE_SETS);
        File file = new File(this.outer.dir, GeoRuleSetManager.GEOIP_CN.fileName());
        File file2 = new File(this.outer.dir, GeoRuleSetManager.GEOSITE_CN.fileName());
        return new GeoAssetPaths(file, file2);
    }
}
