/*
 * Checks, as a coroutine body, whether the GEOIP_CN and GEOSITE_CN files in the manager's dir are
 * present, using GeoRuleSetManager.isReady on each file. It returns a GeoAssetReadiness holding
 * both flags, and includes the path pair only when both files are ready.
 */
package app.billing;

import java.io.File;

import app.model.GeoRuleSetRef;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Checks whether both geo rule set files are present; paths are only given when both are ready. */
public final class CacheFileCheck extends SuspendLambda implements Function2 {
    /**
     * The manager whose dir holds the two files; create passes it on to every new instance.
     */
    public final GeoRuleSetManager outer;

    public CacheFileCheck(GeoRuleSetManager geoRuleSetManager, Continuation continuation) {
        super(2, continuation);
        this.outer = geoRuleSetManager;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CacheFileCheck(this.outer, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh copy bound to the given continuation and runs its body at once, with Unit
        // as the start value.
        return ((CacheFileCheck) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the coroutine was resumed with a failure, this rethrows it before any file is
        // examined.
        ResultKt.throwOnFailure(obj);
        GeoRuleSetRef geoIp = GeoRuleSetManager.GEOIP_CN;
        GeoRuleSetManager geoRuleSetManager = this.outer;
        File file = new File(geoRuleSetManager.dir, GeoRuleSetManager.GEOIP_CN.fileName());
        File file2 = new File(geoRuleSetManager.dir, GeoRuleSetManager.GEOSITE_CN.fileName());
        GeoAssetPaths geoAssetPaths = new GeoAssetPaths(file, file2);
        boolean z = GeoRuleSetManager.isReady(file);
        boolean z2 = GeoRuleSetManager.isReady(file2);
        // Example: if geoip is ready and geosite is not, the result is GeoAssetReadiness(true,
        // false, null), so callers get paths only when both flags are true.
        if (!z || !z2) {
            geoAssetPaths = null;
        }
        return new GeoAssetReadiness(z, z2, geoAssetPaths);
    }
}
