/*
 * Two shared regexes. One matches checkout, billing, buy or pay stripe.com URLs,
 * case-insensitively. The other matches word-bounded cs_live_, cs_test_ or bps_ tokens.
 */
package app.session2;

import kotlin.text.Regex;

public abstract class StripePatterns {
    public static final Regex stripeCheckoutPattern = new Regex("(?i)https?://(?:checkout|billing|buy|pay)\\.stripe\\.com\\S*");
    public static final Regex stripeKeyPattern = new Regex("\\b(?:cs_live_|cs_test_|bps_)[A-Za-z0-9]+");
}
