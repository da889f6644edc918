/*
 * Saves a list of speed test results to the preference store's file as UTF-8 JSON text, replacing
 * what was there. invoke passes a coroutine scope and a continuation to create, which builds a
 * copy with the same store and list. invokeSuspend encodes and writes without suspending before
 * invoke returns Unit. It uses the same list serializer and file field that ReadCacheSuspend
 * decodes from, so a list written here reads back there.
 */
package app.storage;

import app.model.SpeedTestResult;
import app.session2.PreferenceStore;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

import java.io.File;
import java.util.List;

public final class WriteCacheSuspend extends SuspendLambda implements Function2 {
    public final PreferenceStore preferences;
    public final List $values;

    public WriteCacheSuspend(PreferenceStore preferenceStore, List list, Continuation continuation) {
        super(2, continuation);
        this.preferences = preferenceStore;
        this.$values = list;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is not kept, since the write needs only the store and the list.
        return new WriteCacheSuspend(this.preferences, this.$values, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        WriteCacheSuspend writeCacheSuspend = (WriteCacheSuspend) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        writeCacheSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        final PreferenceStore preferenceStore = this.preferences;
        SerializationStrategy serializer = BuiltinSerializersKt.ListSerializer(SpeedTestResult.Companion.serializer());
        List values = this.$values;
        // Encoding finishes before the file is touched, so a serialization error leaves the old
        // file unchanged.
        String text = ((Json) preferenceStore.json).encodeToString(serializer, values);
        // There is no catch here, so an I/O error propagates to whoever called invoke.
        FilesKt.writeText((File) preferenceStore.file, text, Charsets.UTF_8);
        return Unit.INSTANCE;
    }
}
