/*
 * Zero-argument function whose mode, fixed at construction, picks one BoostFileStore operation.
 * Mode 0 reads the recovery record, and mode 1 deletes the activation-attempts, recovery and
 * fallback-event files. Mode 2 reads the fallback event, and any other mode increments the
 * connection generation. Every case works only on the owner's files, json helpers and
 * writeAtomically.
 */
package app.storage;

import app.model.BoostFallbackEvent;
import app.model.BoostRecoveryRecord;
import G6.l_2;
import R6.a_2;
import R6.m_2;
import app.update.X4_2;

import kotlin.Result;
import kotlin.jvm.functions.Function0;

public final class StoreOpsFn implements Function0 {
    public final int mode;
    public final BoostFileStore owner;

    public StoreOpsFn(BoostFileStore owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                return owner.readJsonFile(
                        owner.recoveryFile,
                        BoostRecoveryRecord.Companion.serializer()
                );
            case 1:
                owner.activationAttemptsFile.delete();
                owner.recoveryFile.delete();
                // The delete results for the first two files are dropped. Only the fallback-event
                // file's result is returned, boxed as a Boolean.
                return owner.fallbackEventFile.delete();
            case 2:
                Object fallback = owner.readJsonFile(
                        owner.fallbackEventFile,
                        BoostFallbackEvent.Companion.serializer()
                );
                // Anything readJsonFile returns that is not a BoostFallbackEvent becomes null.
                return fallback instanceof BoostFallbackEvent event ? event : null;
            default:
                // Increments the stored connection generation; an unreadable value counts as 0.
                BoostFileStore store = owner;
                Object parsed;
                try {
                    parsed = Long.parseLong(m_2.a0(
                            l_2.f(store.connectionGenerationFile, a_2.a)
                    ).toString());
                } catch (Throwable t) {
                    parsed = X4_2.b(t);
                }
                Object longValue = parsed;
                if (longValue instanceof Result.Failure) {
                    longValue = 0L;
                }
                // Negative values are clamped to 0 before one is added. A stored 41 gives 42,
                // while a stored -5 or an unreadable file gives 1.
                long next = Math.max(((Number) longValue).longValue(), 0L) + 1L;
                // The new value is written back before it is returned, so the caller's number
                // matches the file.
                BoostFileStore.writeAtomically(
                        owner.connectionGenerationFile, String.valueOf(next)
                );
                return next;
        }
    }
}
