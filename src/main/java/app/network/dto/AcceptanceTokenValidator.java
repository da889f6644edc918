/*
 * Checks and decodes acceptance values, turning bad input into a NetworkArgumentException whose
 * message ends with the caller's label.
 */
package app.network.dto;

import app.main.ActionFactory;
import app.session2.MultiActionFunction;

import java.util.Base64;

public abstract class AcceptanceTokenValidator {
    public static final R6.k ACCEPTANCE_40_HEX_PATTERN = new R6.k("^[0-9a-fA-F]{40}$");
    public static final R6.k ACCEPTANCE_64_HEX_PATTERN = new R6.k("^[0-9a-f]{64}$");
    public static final k7.t_2 acceptanceCodec = ActionFactory.create(new MultiActionFunction(21));

    /**
     * Only str2 is decoded, with the basic Base64 alphabet; str only names the value in the error
     * message, and the original IllegalArgumentException is kept as the cause.
     */
    public static final byte[] decodeAcceptance(String str, String str2) {
        try {
            return Base64.getDecoder().decode(str2);
        } catch (IllegalArgumentException e) {
            throw new NetworkArgumentException(e, "Invalid growth acceptance ".concat(str));
        }
    }

    public static final void validateAcceptance(String str, String str2) {
        if (!ACCEPTANCE_40_HEX_PATTERN.c(str2)) {
            throw new NetworkArgumentException(null, "Invalid growth acceptance ".concat(str));
        }
    }
}
