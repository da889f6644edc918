/*
 * Zero-argument function that performs one fallback-event operation on a BoostFileStore, chosen by
 * mode. Modes 0 and 1 read the stored event and act only when matchesIgnoringFields finds it equal
 * to pending. Mode 0 returns the match, and mode 1 deletes the file and returns the match. Any
 * other mode encodes pending with the store's json and writes it with writeAtomically.
 */
package app.storage;

import java.io.IOException;

import app.model.BoostFallbackEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StoreTaskFn implements Function0 {
    public final int mode;
    public final BoostFileStore owner;
    public final BoostFallbackEvent pending;

    public StoreTaskFn(BoostFileStore owner, BoostFallbackEvent pending, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.pending = pending;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                Object read = owner.readJsonFile(
                        owner.fallbackEventFile,
                        BoostFallbackEvent.Companion.serializer()
                );
                // A read that is not a BoostFallbackEvent, or one that does not match, gives null.
                if (read instanceof BoostFallbackEvent event && BoostFileStore.matchesIgnoringFields(event, pending)) {
                    return event;
                }
                return null;
            case 1:
                Object current = owner.readJsonFile(
                        owner.fallbackEventFile,
                        BoostFallbackEvent.Companion.serializer()
                );
                // Anything other than a matching event leaves the file in place and returns null,
                // so a different event is never acknowledged.
                if (!(current instanceof BoostFallbackEvent event) || !BoostFileStore.matchesIgnoringFields(event, pending)) {
                    return null;
                }
                // A failed delete is reported as an IOException rather than by returning the
                // event, so a returned event means the file was removed.
                if (!owner.fallbackEventFile.delete()) {
                    // rethrowUnchecked never returns, so the outer throw is never reached and only
                    // ends the branch.
                    throw rethrowUnchecked(new IOException("Unable to acknowledge boost fallback event."));
                }
                return event;
            default:
                BoostFileStore.writeAtomically(
                        owner.fallbackEventFile,
                        owner.json.encodeToString(BoostFallbackEvent.Companion.serializer(), pending)
                );
                return Unit.INSTANCE;
        }
    }

    // Lets a checked exception escape invoke(), which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
        // The cast to T is unchecked and erased, so the original IOException propagates unwrapped.
        throw (T) error;
    }
}
