/*
 * Loads the saved list of AppNotification values from the holder's file, as a coroutine body run
 * in a CoroutineScope. invokeSuspend reads the whole file as UTF-8 text, decodes it as a JSON list
 * with the holder's Json instance, and returns the list. A missing file, or any exception while
 * reading or decoding, gives an empty list instead, so callers never receive a read error from
 * this body.
 */
package app.storage;

import app.main.SerializerUtils;
import app.model.AppNotification;
import app.session2.TaggedHolder;

import java.io.File;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class FileReadCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super List<? extends AppNotification>>, Object> {
    public Object L$0;
    public final TaggedHolder this$0;

    public FileReadCoroutine(TaggedHolder appNotificationsStore, Continuation continuation) {
        super(2, continuation);
        this.this$0 = appNotificationsStore;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        FileReadCoroutine fileReadCoroutine = new FileReadCoroutine(this.this$0, continuation);
        // Stores the scope passed to create; invokeSuspend does not read it.
        fileReadCoroutine.L$0 = obj;
        return fileReadCoroutine;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super List<? extends AppNotification>> continuation) {
        return ((FileReadCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Object result;
        Object createFailure;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);

        // No file means nothing has been saved, so an empty list is returned without reading
        // anything.
        if (!((File) this.this$0.file).exists()) {
            return CollectionsKt.emptyList();
        } else {
            try {
                createFailure = (List) ((Json) this.this$0.json).decodeFromString(SerializerUtils.listOf(AppNotification.Companion.serializer()), FilesKt.readText((File) this.this$0.file, Charsets.UTF_8));
            } catch (Throwable th) {
                // Wraps the exception as a failure value instead of throwing, so corrupt JSON or
                // an IO error is handled by the check below.
                createFailure = ResultKt.createFailure(th);
            }

            Object decoded = createFailure;
            // A Result.Failure falls back to an empty list. For example, a truncated file that
            // fails to parse yields an empty list, not an exception.
            if (!(decoded instanceof Result.Failure)) {
                result = decoded;
            } else {
                result = CollectionsKt.emptyList();
            }

            return (List) result;
        }
    }
}
