/*
 * Abstract task extending p3.u_2 that subclasses complete with release and apply.
 */
package app.session2;

public abstract class BasePlayerTask extends p3.u_2 {
    public abstract void release();

    public abstract void apply(O3.p_2 value);
}
