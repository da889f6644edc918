/*
 * Value holder for two LinkedHashSets, with content-based equality and hashing.
 */
package app.servers;

import java.util.LinkedHashSet;

public final class Terms
{
    public final LinkedHashSet words;
    public final LinkedHashSet initials;
    
    public Terms(final LinkedHashSet words, final LinkedHashSet initials) {
        this.words = words;
        this.initials = initials;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof Terms) {
                final Terms terms = (Terms)o;
                // Set equality ignores insertion order, so words {a, b} equals words {b, a},
                // provided the initials sets also match.
                if (!this.words.equals(terms.words) || !this.initials.equals(terms.initials)) {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public final int hashCode() {
        // Computed as 31 times the words hash plus the initials hash, so two Terms that are equal
        // by equals hash alike. The sets are stored, not copied, so changing one later changes
        // this hash.
        return this.words.hashCode() * 31 + this.initials.hashCode();
    }
    
    @Override
    public final String toString() {
        return "Terms(words=" + (Object)this.words + ", initials=" + (Object)this.initials + ')';
    }
}
