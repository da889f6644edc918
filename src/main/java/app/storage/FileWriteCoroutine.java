/*
 * Saves a list of AppNotification values to the holder's file, as a coroutine body. invokeSuspend
 * encodes the list captured at construction as a JSON list with the holder's Json instance. It
 * writes the text as UTF-8, replacing whatever the file held, and returns Unit.
 */
package app.storage;

import app.main.SerializerUtils;
import app.model.AppNotification;
import app.session2.TaggedHolder;

import java.io.File;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class FileWriteCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final TaggedHolder this$0;
    public final List this$1;

    public FileWriteCoroutine(TaggedHolder appNotificationsStore, List<AppNotification> list,
                              Continuation continuation) {
        super(2, continuation);
        this.this$0 = appNotificationsStore;
        this.this$1 = list;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each run gets a fresh instance carrying the same holder and list; the scope argument is
        // not kept.
        return new FileWriteCoroutine(this.this$0, this.this$1, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((FileWriteCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // Unlike the read side, errors are not caught here, so a failed encode or write propagates
        // to the caller.
        FilesKt.writeText((File) this.this$0.file, ((Json) this.this$0.json).encodeToString(SerializerUtils.listOf(AppNotification.Companion.serializer()), (List<AppNotification>) this.this$1), Charsets.UTF_8);
        return Unit.INSTANCE;
    }
}
