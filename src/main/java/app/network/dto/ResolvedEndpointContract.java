/*
 * Immutable value that bundles an endpoint's auth requirement, its attach-token-if-present flag,
 * its unauthorized policy and its replay policy, and compares them field by field.
 */
package app.network.dto;

public final class ResolvedEndpointContract {
    public final boolean requiresAuth;
    public final UnauthorizedPolicy unauthorizedPolicy;
    public final ReplayPolicy replayPolicy;
    public final boolean attachTokenIfPresent;

    public ResolvedEndpointContract(boolean requiresAuth, UnauthorizedPolicy unauthorizedPolicy, ReplayPolicy replayPolicy, boolean attachTokenIfPresent) {
        this.requiresAuth = requiresAuth;
        this.unauthorizedPolicy = unauthorizedPolicy;
        this.replayPolicy = replayPolicy;
        this.attachTokenIfPresent = attachTokenIfPresent;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolvedEndpointContract)) {
            return false;
        }
        ResolvedEndpointContract resolvedEndpointContract = (ResolvedEndpointContract) obj;
        // The policies are compared with ==, which is exact because they are enum constants; their
        // use as EndpointPolicy annotation values requires that.
        return this.requiresAuth == resolvedEndpointContract.requiresAuth && this.unauthorizedPolicy == resolvedEndpointContract.unauthorizedPolicy && this.replayPolicy == resolvedEndpointContract.replayPolicy && this.attachTokenIfPresent == resolvedEndpointContract.attachTokenIfPresent;
    }

    public int hashCode() {
        // Example: with both flags false, each boolean contributes 1237, combined as
        // ((1237*31+u)*31+r)*31+1237, where u and r are the hashes of the two policies.
        return (((((Boolean.hashCode(this.requiresAuth) * 31) + this.unauthorizedPolicy.hashCode()) * 31) + this.replayPolicy.hashCode()) * 31) + Boolean.hashCode(this.attachTokenIfPresent);
    }

    public String toString() {
        return "ResolvedEndpointContract(requiresAuth=" + this.requiresAuth + ", unauthorizedPolicy=" + this.unauthorizedPolicy + ", replayPolicy=" + this.replayPolicy + ", attachTokenIfPresent=" + this.attachTokenIfPresent + ")";
    }
}
