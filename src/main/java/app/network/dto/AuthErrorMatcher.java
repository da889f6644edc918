/*
 * Inspects HTTP error bodies for a token failure and turns the RequestPolicy of an invoked method
 * into a ResolvedEndpointContract. The two methods work independently and share nothing but the
 * static patterns.
 */
package app.network.dto;

import java.util.Map;

public abstract class AuthErrorMatcher {
    public static final R6.k authRequiredPattern = new R6.k("\"error\"\\s*:\\s*\"authorization header required\"");
    public static final R6.k invalidTokenPattern = new R6.k("\"error\"\\s*:\\s*\"invalid or expired token\"");

    static {
        new R6.k("\"offline_reason\"\\s*:\\s*\"ACCEPTANCE_LEASE_EXPIRED\"");
    }

    public static final boolean matchesAuthError(n7.z_2 responseSource) {
        Object objWrapFailure;
        try {
            // The body is fetched through q(8192L) and then q(); any Throwable raised on the way
            // is handed to X4_2.b instead of escaping.
            objWrapFailure = responseSource.q(8192L).q();
        } catch (Throwable th) {
            objWrapFailure = app.update.X4_2.b(th);
        }
        // A v6.o_2 value is swapped for an empty string, so the cast to String and the pattern
        // check always receive text.
        String str = (String) (objWrapFailure instanceof v6.o_2 ? "" : objWrapFailure);
        // Only the invalid-or-expired-token pattern decides the result; whitespace may surround
        // the colon between the error key and its value.
        return invalidTokenPattern.a(str);
    }

    // Reads the RequestPolicy of the invoked API method; defaults apply when it has none.
    public static final ResolvedEndpointContract resolvePolicy(t.P_2 policyContext) {
        // Class.cast returns null when the map holds no D7.t_2 entry, and every field then takes
        // its default.
        D7.t_2 invocation = D7.t_2.class.cast(((Map) policyContext.f).get(D7.t_2.class));
        RequestPolicy annotation;
        if (invocation != null) {
            annotation = invocation.c.getAnnotation(RequestPolicy.class);
        } else {
            annotation = null;
        }
        // Each fallback mirrors a default declared in RequestPolicy. For example, an annotation
        // that sets only unauthorizedPolicy = GUEST_REPAIR resolves to (true, GUEST_REPAIR,
        // DEFAULT, false).
        boolean requiresAuth = annotation != null ? annotation.requiresAuth() : true;
        UnauthorizedPolicy unauthorizedPolicy;
        if (annotation == null || (unauthorizedPolicy = annotation.unauthorizedPolicy()) == null) {
            unauthorizedPolicy = UnauthorizedPolicy.NONE;
        }
        ReplayPolicy replayPolicy;
        if (annotation == null || (replayPolicy = annotation.replayPolicy()) == null) {
            replayPolicy = ReplayPolicy.DEFAULT;
        }
        boolean attachTokenIfPresent = annotation != null ? annotation.attachTokenIfPresent() : false;
        return new ResolvedEndpointContract(requiresAuth, unauthorizedPolicy, replayPolicy, attachTokenIfPresent);
    }
}
