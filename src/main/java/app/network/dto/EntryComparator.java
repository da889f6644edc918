/*
 * Orders ApiBaseUrlCandidate entries by their priority field, passing both values to
 * FileExecutorKt.nullsFirstCompare; any other element type fails the cast.
 */
package app.network.dto;

import app.update.FileExecutorKt;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object t, Object t2) {
        return FileExecutorKt.nullsFirstCompare(((ApiBaseUrlCandidate) t).priority, ((ApiBaseUrlCandidate) t2).priority);
    }
}
