/*
 * Loads the cached list of speed test results from the preference store's file, decoding it as
 * JSON. Unlike the settings blocks, invoke returns what invokeSuspend produces, so the caller gets
 * the decoded list or an empty list. Nothing here suspends; the whole read happens within the
 * invoke call.
 */
package app.storage;

import app.model.SpeedTestResult;
import app.session2.PreferenceStore;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

import java.io.File;
import java.util.List;

public final class ReadCacheSuspend extends SuspendLambda implements Function2 {
    public Object L$0;
    public final PreferenceStore preferences;

    public ReadCacheSuspend(PreferenceStore preferenceStore, Continuation continuation) {
        super(2, continuation);
        this.preferences = preferenceStore;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        final PreferenceStore preferenceStore = this.preferences;
        ReadCacheSuspend readCacheSuspend = new ReadCacheSuspend(preferenceStore, continuation);
        readCacheSuspend.L$0 = obj;
        return readCacheSuspend;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The list is the block's result, which is why invokeSuspend's return value is passed
        // through here instead of being replaced by Unit.
        return ((ReadCacheSuspend) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        final PreferenceStore preferenceStore = this.preferences;
        final File file = (File) preferenceStore.file;
        boolean exists = file.exists();
        Object empty = EmptyList.INSTANCE;
        // A missing file yields the empty list without any decoding attempt.
        if (!exists) {
            return empty;
        }
        Object result;
        try {
            // Reading and decoding share one try block, so an I/O error and malformed JSON both
            // land in the failure branch.
            result = (List) ((Json) preferenceStore.json).decodeFromString(BuiltinSerializersKt.ListSerializer(SpeedTestResult.Companion.serializer()), FilesKt.readText(file, Charsets.UTF_8));
        } catch (Throwable th) {
            // The Throwable is wrapped as a failure value instead of propagating out of the block.
            result = ResultKt.createFailure(th);
        }
        // an unreadable cache counts as empty
        return !(result instanceof Result.Failure) ? result : empty;
    }
}
