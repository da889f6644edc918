/*
 * Suspend transform applied to a PendingTrafficDisconnectReport: with debugging on it returns the
 * report as given, otherwise it returns what copy$default yields for that report with 0L and the
 * constant 6143. Each call runs on a new instance built by create, so the receiver's L$0 is never
 * overwritten.
 */
package app.session2;

import coroutines.SuspendLambda;
import continuation.Continuation;
import intrinsics.CoroutineSingletons;
import app.update.ResultKt;
import app.model.PendingTrafficDisconnectReport;
import core.Unit;
import functions.Function2;

public final class DisconnectReportTransform extends SuspendLambda implements Function2 {
    public Object L$0;
    public final boolean $debugEnabled;

    public DisconnectReportTransform(boolean z, Continuation continuation) {
        super(2, continuation);
        this.$debugEnabled = z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        DisconnectReportTransform transform = new DisconnectReportTransform(this.$debugEnabled, continuation);
        // The report is kept in L$0 because invokeSuspend receives only the resume value, not the
        // report.
        transform.L$0 = obj;
        return transform;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a PendingTrafficDisconnectReport or null, or the cast throws
        // before any work is done.
        return ((DisconnectReportTransform) create((PendingTrafficDisconnectReport) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        PendingTrafficDisconnectReport report = (PendingTrafficDisconnectReport) this.L$0;
        return this.$debugEnabled ? report : PendingTrafficDisconnectReport.copy$default(report, 0L, 6143);
    }
}
