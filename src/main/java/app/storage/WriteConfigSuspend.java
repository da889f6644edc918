/*
 * Suspend lambda that serializes a PersistedVpnSession with the owning SessionStore's json and
 * passes the text, along with the session file, to l_2.g. A WireGuard session is encoded from a
 * copy made by copy$default on both the session and its node config. Any other protocol is encoded
 * unchanged. create ignores its receiver and rebuilds the lambda with the same owner and session.
 * invoke runs it at once.
 */
package app.storage;

import java.io.File;

import app.model.PersistedVpnSession;
import app.model.ProtocolType;
import app.model.VpnNodeConfig;
import G6.l_2;
import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.KSerializer;

public final class WriteConfigSuspend extends SuspendLambda implements Function2 {
    public final SessionStore owner;
    public final PersistedVpnSession settings;

    public WriteConfigSuspend(SessionStore owner, PersistedVpnSession settings, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.settings = settings;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new WriteConfigSuspend(this.owner, this.settings, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((WriteConfigSuspend) create((CoroutineScope) receiver, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(result);
        SessionStore store = this.owner;
        File file = store.sessionFile;
        KSerializer serializer = PersistedVpnSession.Companion.serializer();
        PersistedVpnSession session = this.settings;
        // The config's protocolType picks which session is encoded, and no other field is
        // consulted.
        VpnNodeConfig config = session.config;
        // WireGuard sessions are written with an adjusted copy of their node config.
        PersistedVpnSession stored = config.protocolType == ProtocolType.WIREGUARD
                ? PersistedVpnSession.copy$default(session, null, null, null, VpnNodeConfig.copy$default(config, null, null, null, null, false, null, null, null, 536850431),
                null, null, false, false, false, null, null, null, null, null, 1048567) : session;
        // Encoding runs before l_2.g, so an exception from encodeToString propagates out of
        // invokeSuspend before l_2.g is called, since nothing here catches it.
        l_2.g(file, store.json.encodeToString(serializer, stored));
        return Unit.INSTANCE;
    }
}
