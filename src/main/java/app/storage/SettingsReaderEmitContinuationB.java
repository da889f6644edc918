/*
 * Frame for a suspended SettingsReader.emit. invokeSuspend saves the result it is resumed with and
 * passes itself back into emit.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsReaderEmitContinuationB extends ContinuationImpl {
    public int label;
    public Object result;
    public final SettingsReader this$0;

    public SettingsReaderEmitContinuationB(SettingsReader settingsReader,
                                           Continuation completion) {
        super(completion);
        this.this$0 = settingsReader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags resumption so emit does not treat this as a new call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
