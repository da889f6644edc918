/*
 * Suspend lambda that loads the persisted VPN session from the owning SessionStore's file. It
 * returns null when the file is absent, and also when reading or decoding throws. Otherwise it
 * returns the PersistedVpnSession decoded with the store's json and the companion serializer.
 * create stores the coroutine scope in source, and invoke runs the new instance with Unit.
 */
package app.storage;

import app.model.PersistedVpnSession;
import G6.l_2;
import R6.a_2;
import app.update.X4_2;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReadFileSuspend extends SuspendLambda implements Function2 {
    public Object source;
    public final SessionStore owner;

    public ReadFileSuspend(SessionStore owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ReadFileSuspend suspend = new ReadFileSuspend(this.owner, continuation);
        suspend.source = value;
        return suspend;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((ReadFileSuspend) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        CoroutineScope scope = (CoroutineScope) this.source;
        SessionStore store = this.owner;
        // Checking first avoids an exception for the common no-file case and returns null
        // directly.
        if (!store.sessionFile.exists()) {
            return null;
        }
        Object decoded;
        // Any Throwable from l_2.f or from decodeFromString is caught and handed to X4_2.b, and
        // the outcome is then tested for Result.Failure.
        try {
            String text = l_2.f(store.sessionFile, a_2.a);
            decoded = store.json.decodeFromString(PersistedVpnSession.Companion.serializer(), text);
        } catch (Throwable t) {
            decoded = X4_2.b(t);
        }
        // A failure value becomes null, so callers get the same null for an undecodable file as
        // for a missing one.
        return decoded instanceof Result.Failure ? null : decoded;
    }
}
