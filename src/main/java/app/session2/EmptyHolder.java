/*
 * Stateless singleton with no members beyond its shared INSTANCE.
 */
package app.session2;

public final class EmptyHolder {
    public static final EmptyHolder INSTANCE = new EmptyHolder();
}
