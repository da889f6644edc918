/*
 * A SessionState value wrapping one int status code; equality, hash and toString depend on that
 * code alone.
 */
package app.session2;

import app.vpn.control.LocaleStrings;

public final class SessionInvalid implements SessionState {

    public final int statusCode;

    public SessionInvalid(int statusCode) {
        this.statusCode = statusCode;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionInvalid)) {
            return false;
        }
        return this.statusCode == ((SessionInvalid)obj).statusCode;
    }

    public final int hashCode() {
        // Integer.hashCode returns the code itself, e.g. 5 hashes to 5, so equal codes give equal
        // hashes.
        return Integer.hashCode(this.statusCode);
    }

    public final String toString() {
        return LocaleStrings.appendIntAndBuild(this.statusCode, ")", new StringBuilder("SessionInvalid(statusCode="));
    }
}
