/*
 * Suspend lambda that reacts to an EmailAuthCompletion by handing follow-up work to U6.E_2.x along
 * with a captured CoroutineScope. invoke creates a fresh instance through create, which stores the
 * completion in result, and then runs the body directly. The body builds a ComeBackLaterCoroutine
 * from the completion and the captured route, checkout view model, context, app context, growth
 * view model, container and two u0.V_2 objects. It returns Unit right after that call. Every
 * instance receives the same captured objects, unchanged.
 */
package app.session2;

import android.content.Context;
import app.auth2.EmailAuthCompletion;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReferralSyncCoroutine extends SuspendLambda implements Function2 {
    public Object result;
    public final CoroutineScope scope;
    public final EmailAuthRoute first;
    public final CheckoutViewModel second;
    public final Context context;
    public final AppContext repository;
    public final GrowthViewModel settings;
    public final AppContainer syncer;
    public final u0.V_2 firstFlow;
    public final u0.V_2 secondFlow;

    public ReferralSyncCoroutine(CoroutineScope scope, EmailAuthRoute route, CheckoutViewModel checkout, Context context, AppContext appContext, GrowthViewModel growth, AppContainer container, u0.V_2 firstFlow, u0.V_2 secondFlow, Continuation completion) {
        super(2, completion);
        this.scope = scope;
        this.first = route;
        this.second = checkout;
        this.context = context;
        this.repository = appContext;
        this.settings = growth;
        this.syncer = container;
        this.firstFlow = firstFlow;
        this.secondFlow = secondFlow;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        u0.V_2 firstFlow = this.firstFlow;
        u0.V_2 secondFlow = this.secondFlow;
        CoroutineScope scope_ = this.scope;
        EmailAuthRoute route_ = this.first;
        CheckoutViewModel checkout_ = this.second;
        Context context_ = this.context;
        AppContext appContext_ = this.repository;
        GrowthViewModel growth_ = this.settings;
        AppContainer container_ = this.syncer;
        ReferralSyncCoroutine referralSyncCoroutine_4 = new ReferralSyncCoroutine(scope_, route_, checkout_, context_, appContext_, growth_, container_, firstFlow, secondFlow, completion);
        // result carries the incoming completion object until invokeSuspend reads it back.
        referralSyncCoroutine_4.result = obj;
        return referralSyncCoroutine_4;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // invoke casts its first argument to EmailAuthCompletion before create, so a value of
        // another type fails with ClassCastException here rather than in the body.
        ReferralSyncCoroutine coroutine = (ReferralSyncCoroutine) create((EmailAuthCompletion) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons obj_ = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The completion comes from result, set by create. The resume value obj only goes through
        // throwOnFailure.
        EmailAuthCompletion session_ = (EmailAuthCompletion) this.result;
        CoroutineScope scope_2 = scope;
        EmailAuthRoute route_2 = first;
        Context context_2 = context;
        AppContext appContext_2 = repository;
        GrowthViewModel growth_2 = settings;
        AppContainer container_2 = syncer;
        u0.V_2 firstFlow2_ = firstFlow;
        u0.V_2 secondFlow2_ = secondFlow;
        // The new coroutine gets a null continuation, and the checkout view model is read straight
        // from the second field.
        ComeBackLaterCoroutine job_ = new ComeBackLaterCoroutine(route_2, second, session_, context_2, appContext_2, growth_2, container_2, firstFlow2_, secondFlow2_, null);
        // U6.E_2.x receives the captured scope, two nulls, the new coroutine and 3; its return
        // value is neither kept nor awaited.
        U6.E_2.x(scope_2, null, null, job_, 3);
        return Unit.INSTANCE;
    }
}
