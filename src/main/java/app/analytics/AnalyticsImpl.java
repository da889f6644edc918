/*
 * Adapts an analytics service object (p0) to the S0_2 calls. Events, user properties, screen names
 * and session timing are routed to the service's components G, H, C, F and A, and p0.k, p0.i, p0.l
 * or p0.j is applied to each component before it is used. Both user-property queries refuse to run
 * on the executor's worker thread or when j_2.b() is true (logged as the main thread). Otherwise
 * they queue a task on executor A and wait up to 5000 ms for it to fill an AtomicReference. Event
 * calls stamp wall-clock milliseconds, while the session calls use elapsed realtime.
 */
package app.analytics;

import S3.y;

import U.f_2;

import android.os.Bundle;
import android.os.SystemClock;

import io.sentry.hints.j_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import q4.J0_2;
import q4.J1_2;
import q4.M1;
import q4.R0_2;
import q4.W_2;
import q4.Z0_2;
import q4.c1;
import q4.m0_2;
import q4.p0;
import q4.v_2;

public final class AnalyticsImpl extends AnalyticsDelegateBase {
    public final p0 appMeasurement;
    public final R0_2 internalEvents;

    /**
     * The event component is captured once here from appMeasurement.G, so later methods using
     * internalEvents never re-read G; h is the one call that reads G again.
     */
    public AnalyticsImpl(p0 appMeasurement) {
        y.h(appMeasurement);
        this.appMeasurement = appMeasurement;
        R0_2 events = appMeasurement.G;
        p0.k(events);
        this.internalEvents = events;
    }

    @Override
    public final void E(Bundle parameters) {
        // The getClass call on the clock field E only dereferences it, so a null E throws a
        // NullPointerException before the event is stored with a wall-clock timestamp.
        R0_2 events = this.internalEvents;
        ((p0) events.u).E.getClass();
        events.E(parameters, System.currentTimeMillis());
    }

    @Override
    public final void V(String name) {
        p0 service = this.appMeasurement;
        v_2 session = service.H;
        p0.i(session);
        service.E.getClass();
        // Elapsed realtime counts from boot and is not moved by changes to the device clock.
        session.s(SystemClock.elapsedRealtime(), name);
    }

    @Override
    public final void a(String name, Bundle params, String origin) {
        R0_2 events = this.internalEvents;
        ((p0) events.u).E.getClass();
        // Note the argument order: origin goes before params in events.w, unlike in this method's
        // own signature.
        events.w(name, origin, params, true, true, System.currentTimeMillis());
    }

    @Override
    public final List b(String origin, String name) {
        R0_2 events = this.internalEvents;
        p0 service = (p0) events.u;
        m0_2 executor = service.A;
        p0.l(executor);
        boolean isWorker = executor.x();
        W_2 logger = service.z;
        // On the worker thread (as x() reports) this returns an empty list at once instead of
        // queueing and waiting on a task.
        if (isWorker) {
            p0.l(logger);
            logger.z.f("Cannot get conditional user properties from analytics worker thread");
            return new ArrayList(0);
        }
        if (j_2.b()) {
            p0.l(logger);
            logger.z.f("Cannot get conditional user properties from main thread");
            return new ArrayList(0);
        }
        AtomicReference result = new AtomicReference();
        m0_2 executor2 = service.A;
        p0.l(executor2);
        // Blocks for up to 5000 ms while the A3.c_2 task, given origin and name, sets result.
        executor2.B(result, 5000L, "get conditional user properties", new A3.c_2(events, result, origin, name));
        List conditionalProperties = (List) result.get();
        // A null result is logged as a timeout and answered with an empty list; otherwise the list
        // passes through M1.f0 before it is returned.
        if (conditionalProperties != null) {
            return M1.f0(conditionalProperties);
        }
        p0.l(logger);
        logger.z.g("Timed out waiting for get conditional user properties", null);
        return new ArrayList();
    }

    @Override
    public final int c(String origin) {
        // Always returns 25 for any origin that gets past y.e; the origin affects nothing else.
        R0_2 events = this.internalEvents;
        events.getClass();
        y.e(origin);
        ((p0) events.u).getClass();
        return 25;
    }

    @Override
    public final void d(String name) {
        p0 service = this.appMeasurement;
        v_2 session = service.H;
        p0.i(session);
        service.E.getClass();
        session.t(SystemClock.elapsedRealtime(), name);
    }

    @Override
    public final Map e(String origin, String name, boolean bool) {
        R0_2 events = this.internalEvents;
        p0 service = (p0) events.u;
        m0_2 executor = service.A;
        p0.l(executor);
        boolean isWorker = executor.x();
        W_2 logger = service.z;
        if (isWorker) {
            p0.l(logger);
            logger.z.f("Cannot get user properties from analytics worker thread");
            return Collections.EMPTY_MAP;
        }
        if (j_2.b()) {
            p0.l(logger);
            logger.z.f("Cannot get user properties from main thread");
            return Collections.EMPTY_MAP;
        }
        AtomicReference result = new AtomicReference();
        m0_2 executor2 = service.A;
        p0.l(executor2);
        executor2.B(result, 5000L, "get user properties", new J0_2(events, result, origin, name, bool));
        List properties = (List) result.get();
        // Unlike b, a timeout here returns the immutable shared empty map, and includeInternal is
        // logged with the message.
        if (properties == null) {
            p0.l(logger);
            Boolean includeInternal = bool;
            logger.z.g("Timed out waiting for handle get user properties, includeInternal", includeInternal);
            return Collections.EMPTY_MAP;
        }
        // Records whose b() value is null are skipped, so a property with no value is absent; a
        // later record with the same v key replaces an earlier one.
        f_2 map = new f_2(properties.size());
        Iterator iterator = properties.iterator();
        while (iterator.hasNext()) {
            J1_2 record = (J1_2) iterator.next();
            Object value = record.b();
            if (value != null) {
                map.put(record.v, value);
            }
        }
        return map;
    }

    @Override
    public final String f() {
        c1 screens = ((p0) this.internalEvents.u).F;
        p0.k(screens);
        // f and j read the a and b fields of the same current-screen record w; both return null
        // when w is null.
        Z0_2 screen = screens.w;
        if (screen != null) {
            return screen.a;
        }
        return null;
    }

    @Override
    public final String g() {
        R0_2 events = this.internalEvents;
        // g and k return the same value, events.A.get() cast to String.
        return (String) events.A.get();
    }

    @Override
    public final void h(String key, Bundle value, String origin) {
        R0_2 events = this.appMeasurement.G;
        p0.k(events);
        events.F(key, value, origin);
    }

    @Override
    public final long i() {
        // Returns whatever m0 yields on component C once p0.j has been applied to it.
        M1 utils = this.appMeasurement.C;
        p0.j(utils);
        return utils.m0();
    }

    @Override
    public final String j() {
        c1 screens = ((p0) this.internalEvents.u).F;
        p0.k(screens);
        Z0_2 screen = screens.w;
        if (screen != null) {
            return screen.b;
        }
        return null;
    }

    @Override
    public final String k() {
        R0_2 events = this.internalEvents;
        return (String) events.A.get();
    }
}
