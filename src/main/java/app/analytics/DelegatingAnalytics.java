/*
 * Forwards every S0_2 call unchanged to the delegate given at construction, keeping the argument
 * order and returning its result directly. It adds no checks, threading or caching, so its
 * behaviour, including the empty results and timeouts of an AnalyticsImpl delegate, is exactly
 * that of the wrapped object.
 */
package app.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import q4.S0_2;

public final class DelegatingAnalytics extends AnalyticsDelegateBase {
    public final S0_2 delegate;

    /**
     * The delegate is not null-checked; a null delegate fails with a NullPointerException on the
     * first forwarded call.
     */
    public DelegatingAnalytics(S0_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void E(Bundle parameters) {
        this.delegate.E(parameters);
    }

    @Override
    public final void V(String name) {
        this.delegate.V(name);
    }

    @Override
    public final void a(String name, Bundle params, String origin) {
        this.delegate.a(name, params, origin);
    }

    @Override
    public final List b(String origin, String name) {
        return this.delegate.b(origin, name);
    }

    @Override
    public final int c(String origin) {
        return this.delegate.c(origin);
    }

    @Override
    public final void d(String name) {
        this.delegate.d(name);
    }

    @Override
    public final Map e(String origin, String name, boolean bool) {
        return this.delegate.e(origin, name, bool);
    }

    @Override
    public final String f() {
        return this.delegate.f();
    }

    @Override
    public final String g() {
        return this.delegate.g();
    }

    @Override
    public final void h(String key, Bundle value, String origin) {
        this.delegate.h(key, value, origin);
    }

    @Override
    public final long i() {
        return this.delegate.i();
    }

    @Override
    public final String j() {
        return this.delegate.j();
    }

    @Override
    public final String k() {
        return this.delegate.k();
    }
}
