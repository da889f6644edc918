/*
 * Value object whose product and platform are fixed literals; only the channel comes from the
 * constructor.
 */
package app.network.dto;

public final class ClientIdentity {
    public final String channel;
    public final String platform;
    public final String product;

    public ClientIdentity(String str) {
        this.product = "acme";
        this.platform = "android";
        this.channel = str;
    }

    public final String getProduct() {
        return this.product;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ClientIdentity) && this.product.equals(((ClientIdentity) obj).product) && this.platform.equals(((ClientIdentity) obj).platform) && this.channel.equals(((ClientIdentity) obj).channel);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds product, platform and channel together with multiplier 31, then multiplies once
        // more and adds a fixed constant. A null channel makes both this method and equals throw
        // NullPointerException.
        return (((((this.product.hashCode() * 31) + this.platform.hashCode()) * 31) + this.channel.hashCode()) * 31) + 1475474841;
    }

    @Override
    public final String toString() {
        // The version text exists only in this string; equals and hashCode ignore it.
        return "ClientIdentity(product=" + this.product + ", platform=" + this.platform + ", channel=" + this.channel + ", version=2.2.12)";
    }
}
