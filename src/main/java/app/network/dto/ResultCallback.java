/*
 * Single-method callback through which a k7.A_2 payload is delivered.
 */
package app.network.dto;

public interface ResultCallback {
    void dispatch(k7.A_2 payload);
}
