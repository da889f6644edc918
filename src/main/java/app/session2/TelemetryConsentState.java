/*
 * Value holder for three consent booleans, with field-by-field equality, a matching hash and a
 * readable toString.
 */
package app.session2;

public final class TelemetryConsentState {
    public final boolean analyticsEnabled;
    public final boolean crashReportsEnabled;
    public final boolean consentPromptRegion;

    public TelemetryConsentState(boolean analyticsOptIn, boolean crashOptIn, boolean regionFlag) {
        this.analyticsEnabled = analyticsOptIn;
        this.crashReportsEnabled = crashOptIn;
        this.consentPromptRegion = regionFlag;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TelemetryConsentState)) {
            return false;
        }
        TelemetryConsentState that = (TelemetryConsentState) other;
        // Two states are equal only when all three flags match.
        if (this.analyticsEnabled != that.analyticsEnabled) {
            return false;
        }
        if (this.crashReportsEnabled != that.crashReportsEnabled) {
            return false;
        }
        return this.consentPromptRegion == that.consentPromptRegion;
    }

    @Override
    public final int hashCode() {
        // Combines the flags as (a * 31 + b) * 31 + c, where Boolean.hashCode gives 1231 for true
        // and 1237 for false. For example, all false gives (1237 * 31 + 1237) * 31 + 1237 =
        // 1228341.
        int analyticsHash = Boolean.hashCode(this.analyticsEnabled);
        int result = analyticsHash * 31;
        boolean crashBit = this.crashReportsEnabled;
        result = (result + Boolean.hashCode(crashBit)) * 31;
        boolean regionBit = this.consentPromptRegion;
        return Boolean.hashCode(regionBit) + result;
    }

    @Override
    public final String toString() {
        boolean analytics = this.analyticsEnabled;
        boolean crash = this.crashReportsEnabled;
        boolean region = this.consentPromptRegion;
        // The text lists the flags under their field names in declaration order.
        String result = "TelemetryConsentState(analyticsEnabled=" + analytics + ", crashReportsEnabled=" + crash + ", consentPromptRegion=" + region + ")";
        return result;
    }
}
