/*
 * Holds four untyped collaborator slots whose meaning depends on how the instance was built, and
 * exposes one method per use of those slots. The kind constructor fills them with a flow plus two
 * d7.e_2 values, with four copy-on-write lists, or with an expression evaluator and its scope and
 * registry. getInstance builds a shared singleton from four context-based components, and get()
 * assembles a k3.i_2 from four providers. Each method casts the slots to the types it needs, so it
 * may only be called on an instance whose slots hold matching contents.
 */
package app.receivers

import A.m0_2
import Q2.a_2
import Q2.b_2
import Q2.g
import Q2.h_2
import X6.Y_2
import X6.l0_2
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import com.google.android.gms.internal.measurement.G1_2
import com.google.android.gms.internal.measurement.d0_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.p4
import com.google.android.gms.internal.measurement.u2_2
import com.google.android.gms.internal.measurement.w1_2
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import editor.input.u_2
import app.update.W_2
import app.update.Z_2
import app.update.o6_2
import app.update.p6_2
import n5.r_2
import ui.ItemsAwaitBlock
import ui.ItemsFlowBlock
import ui.QueueItem
import ui.SchedulerProvider
import w6.l_2
import w6.t_2

class ComponentFactory() : g3.b_2<Any> {
    @JvmField var primary: Any? = null
    @JvmField var tertiary: Any? = null
    @JvmField var secondary: Any? = null
    @JvmField var quaternary: Any? = null

    constructor(primary: Any?, tertiary: Any?, secondary: Any?, quaternary: Any?) : this() {
        this.primary = primary
        this.tertiary = tertiary
        this.secondary = secondary
        this.quaternary = quaternary
    }

    // The kind selects which set of collaborators this instance holds.
    constructor(kind: Int) : this() {
        when (kind) {
            6 -> {
                primary = Y_2.b(t_2.u)
                tertiary = d7.e_2.a()
                secondary = d7.e_2.a()
                // The flow block receives this instance, so it can reach the slots assigned just
                // above.
                quaternary = p5.c_2(ItemsFlowBlock(this, null))
            }
            10 -> {
                primary = CopyOnWriteArrayList<Any?>()
                tertiary = CopyOnWriteArrayList<Any?>()
                secondary = CopyOnWriteArrayList<Any?>()
                quaternary = CopyOnWriteArrayList<Any?>()
            }
            else -> {
                // Any kind other than 6 or 10 builds the evaluator setup. The scope gets a
                // "require" function backed by the registry, the registry gains an
                // "internal.platform" entry, and a runtime counter starts at 0.0.
                val evaluator = com.google.android.gms.internal.measurement.t_2(0)
                primary = evaluator
                val scope = r_2(null, evaluator)
                secondary = scope
                tertiary = scope.p()
                val registry = u2_2(1)
                quaternary = registry
                scope.r("require", p4(registry))
                (registry.u as HashMap<String, Any?>).put("internal.platform", d0_2.a)
                scope.r("runtime.counter", com.google.android.gms.internal.measurement.g(0.0))
            }
        }
    }

    fun refresh() {
        W_2.a()
        val controller = tertiary as u_2
        W_2.a()
        val config = controller.w as B.a_2
        val target = controller.v as m0_2
        // The first use case is required, and this line throws a NullPointerException if it is
        // absent. The second is optional and is run and scheduled only when present.
        val firstUseCase = config.a!!
        firstUseCase.a()
        F.i_2.d(config.a!!.e).a(B.e_2(target, 0), Z_2.d())
        val secondUseCase = config.b
        if (secondUseCase != null) {
            secondUseCase.a()
            F.i_2.d(config.b.e).a(B.e_2(null, 1), Z_2.d())
        }
        secondary as G1_2
    }

    fun calculateVelocity(timeNanos: Long, measuredPoints: X.r_2, velocities: X.r_2): X.r_2 {
        // The vector is created from measuredPoints on the first call and reused afterwards, so
        // later calls overwrite it in place and return the same object.
        if (secondary as X.r_2? == null) {
            secondary = measuredPoints.c()
        }
        val velocityVector = secondary as X.r_2?
            ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
        val size = velocityVector.b()
        for (index in 0 until size) {
            val vector = secondary as X.r_2?
                ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
            val velocity = velocities.a(index)
            val spec = primary as E5.c_2
            // Nanoseconds are converted to whole milliseconds. For example, 50,000,000 ns gives 50
            // ms, and with a fling duration of 200 ms the spline is sampled at 0.25. A
            // non-positive duration samples at 1.0.
            val timeMillis = timeNanos / 1000000L
            val flingInfo = (spec.v as W.e_2).a(velocity)
            val duration = flingInfo.c
            val splineInfo = W.b_2.a(if (duration > 0L) timeMillis.toFloat() / duration else 1.0f)
            // Multiplying by 1000 turns a per-millisecond value into a per-second one, and the
            // sign is taken from the fling's a.
            vector.e(index, Math.signum(flingInfo.a) * splineInfo.b * flingInfo.b / duration * 1000.0f)
        }
        return secondary as X.r_2?
            ?: throw UninitializedPropertyAccessException("lateinit property velocityVector has not been initialized")
    }

    fun notifyService(s: String) {
        val bundle = Bundle()
        // Calls are serialised on primary, which must be non-null. A RemoteException from the
        // service ends the call without an error.
        synchronized(primary!!) {
            try {
                val service = tertiary as b.d_2
                val session = secondary as q.e_2
                (service as b.b_2).V(session, s, bundle)
            } catch (e: RemoteException) {
                return
            }
        }
    }

    suspend fun runSuspending(item: QueueItem) {
        val mutex = tertiary as d7.d_2
        // d() is paired with f(null) in finally, so the release runs even when the wait or the
        // update throws.
        mutex.d()
        try {
            Y_2.j(primary as l0_2<Any?>, ItemsAwaitBlock(2, null))
            val items = primary as l0_2<Any?>
            var value: Any?
            do {
                // Retries items.i with a list rebuilt by l_2.U from the latest read value until it
                // returns true.
                value = items.value
            } while (!items.i(value, l_2.U(value as List<Any?>, item)))
        } finally {
            mutex.f(null)
        }
    }

    fun evaluate(scope: r_2, vararg statements: w1_2): n_2 {
        // Returns n_2.k when no statements are given. Otherwise only the last statement's result
        // is returned, after an o_2 or m_2 result has been resolved against scope by the evaluator
        // in primary.
        var result: n_2 = n_2.k
        for (statement in statements) {
            result = p6_2.b(statement)
            o6_2.k(secondary as r_2?)
            if (result is o_2 || result is com.google.android.gms.internal.measurement.m_2) {
                result = (primary as com.google.android.gms.internal.measurement.t_2).c(scope, result)
            }
        }
        return result
    }

    override fun get(): Any {
        // The providers are resolved on every call, and each call constructs a new k3.i_2 from
        // their current results.
        val executor = (primary as u6.a_2<*>).get() as Executor
        val eventStore = (tertiary as u6.a_2<*>).get() as l3.d_2
        val workScheduler = (secondary as SchedulerProvider).get() as k3.c_2
        val synchronizationGuard = (quaternary as u6.a_2<*>).get() as m3.c_2
        return k3.i_2(executor, eventStore, workScheduler, synchronizationGuard)
    }

    companion object {
        @JvmField
        var instance: ComponentFactory? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, executor: V2.a_2): ComponentFactory {
            // Synchronised, so concurrent first calls build only one instance. Only the
            // application context is kept, and the arguments of later calls are ignored once the
            // instance exists.
            if (instance == null) {
                val factory = ComponentFactory()
                val applicationContext = context.applicationContext
                factory.primary = a_2(applicationContext, executor)
                factory.tertiary = b_2(applicationContext, executor)
                factory.secondary = g(applicationContext, executor)
                factory.quaternary = h_2(applicationContext, executor)
                instance = factory
            }
            return instance!!
        }
    }
}
