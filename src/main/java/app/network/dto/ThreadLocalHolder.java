/*
 * One process-wide ThreadLocal; each thread reads and writes only its own value.
 */
package app.network.dto;

public abstract class ThreadLocalHolder {
    public static final ThreadLocal threadLocal = new ThreadLocal();
}
