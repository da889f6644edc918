/*
 * Stateless class exposing one eagerly created INSTANCE for callers to share.
 */
package app.network.dto;

public final class SharedInstance {
    public static final SharedInstance INSTANCE = new SharedInstance();
}
