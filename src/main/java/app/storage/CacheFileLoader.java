/*
 * Suspending task that reads a cached JSON file and decodes it, but only when a companion key file
 * does not conflict with the expected key. JsonFileStore supplies both files: file holds the
 * content and extra holds the stored key. The result is the decoded value, or null when the
 * content file is missing, a read or decode fails, or the keys differ. When the keys differ, both
 * files are deleted.
 */
package app.storage;

import java.io.File;

import app.update.X4_2;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

public final class CacheFileLoader extends SuspendLambda implements Function2 {
    public final String expectedKey;
    public final JsonFileStore paths;
    public Object scope;

    public CacheFileLoader(JsonFileStore paths, String expectedKey, Continuation continuation) {
        super(2, continuation);
        this.paths = paths;
        this.expectedKey = expectedKey;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CacheFileLoader loader = new CacheFileLoader(this.paths, this.expectedKey, continuation);
        // The coroutine receiver is kept in scope, but the body never reads it; only the captured
        // store and key matter.
        loader.scope = obj;
        return loader;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Rebinds through create and runs the body once, returning the body's own value (the
        // decoded object or null) rather than Unit.
        return ((CacheFileLoader) create((U6.B_2) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(obj);
        File file = this.paths.file;
        File cacheKeyFile = (File) this.paths.extra;
        // The content file is checked first, so a stray key file with no content file is left on
        // disk.
        if (!file.exists()) {
            return null;
        }
        Object keyResult = null;
        try {
            // A missing key file reads as null, which later counts as having no stored key.
            keyResult = cacheKeyFile.exists() ? FilesKt.readText(cacheKeyFile, Charsets.UTF_8) : null;
        } catch (Throwable th) {
            keyResult = X4_2.b(th);
        }
        // A Result.Failure from the read is treated the same as a missing key.
        String str = (String) (keyResult instanceof Result.Failure ? null : keyResult);
        File file2 = this.paths.file;
        // A stored key that differs from the expected one invalidates both files.
        if (this.expectedKey == null || str == null || str.equals(this.expectedKey)) {
            try {
                File file3 = this.paths.file;
                return app.storage.DiagnosticLogs.decode(this.paths.json, FilesKt.readText(file3, Charsets.UTF_8));
            } catch (Throwable th2) {
                // Read and decode errors are absorbed here and reported as a cache miss; the files
                // are not deleted on this path.
                X4_2.b(th2);
                return null;
            }
        }
        file2.delete();
        cacheKeyFile.delete();
        return null;
    }
}
