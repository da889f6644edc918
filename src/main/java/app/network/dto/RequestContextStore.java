/*
 * Each createContext call builds a new Z6.u_2 from Boolean.TRUE and the one shared ThreadLocal.
 */
package app.network.dto;

public abstract class RequestContextStore {

    public static final ThreadLocal threadLocal = new ThreadLocal();

    public static final Z6.u_2 createContext() {
        return new Z6.u_2(Boolean.TRUE, threadLocal);
    }

}
