/*
 * Immutable value holding three flags for how traffic exhaustion is shown: the banner, the upgrade
 * prompt, and whether to mark a pending upgrade prompt. equals, hashCode and toString all read
 * exactly these three flags and nothing else.
 */
package app.session2;

import app.update.MiscHelpersKt;
import hashing.HashUtils;

public final class TrafficExhaustionPresentation {
    public final boolean shouldMarkPendingUpgradePrompt;
    public final boolean showBanner;
    public final boolean showUpgradePrompt;

    public TrafficExhaustionPresentation(
            boolean showBanner,
            boolean showUpgradePrompt,
            boolean shouldMarkPendingUpgradePrompt) {
        this.showBanner = showBanner;
        this.showUpgradePrompt = showUpgradePrompt;
        this.shouldMarkPendingUpgradePrompt = shouldMarkPendingUpgradePrompt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TrafficExhaustionPresentation)) return false;
        TrafficExhaustionPresentation other = (TrafficExhaustionPresentation) obj;
        // Flags are compared in constructor order, and the first difference returns false.
        if (this.showBanner != other.showBanner) return false;
        if (this.showUpgradePrompt != other.showUpgradePrompt) return false;
        return this.shouldMarkPendingUpgradePrompt == other.shouldMarkPendingUpgradePrompt;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so a shown banner passes 38161
        // into HashUtils.combine, and the last flag's hash is added to its result.
        return HashUtils.combine(Boolean.hashCode(this.showBanner) * 31, 31, this.showUpgradePrompt) + Boolean.hashCode(this.shouldMarkPendingUpgradePrompt);
    }

    @Override
    public final String toString() {
        // The builder ends after shouldMarkPendingUpgradePrompt=, and appendBooleanAndString
        // receives it together with the last flag and the closing parenthesis to finish the text.
        return MiscHelpersKt.appendBooleanAndString(new StringBuilder("TrafficExhaustionPresentation(showBanner=").append(this.showBanner)
                .append(", showUpgradePrompt=").append(this.showUpgradePrompt).append(", shouldMarkPendingUpgradePrompt="), this.shouldMarkPendingUpgradePrompt, ")");
    }
}
