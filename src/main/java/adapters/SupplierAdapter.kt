/*
 * Wraps one captured argument and a branch index into a no-argument function, and each call runs
 * the chosen branch on that argument. Branches unwrap or build values from it, set the boost
 * grant, resolve a language tag, edit window attributes, or reset worker and tunnel state. Others
 * make a socket or a random UUID. A wrong argument type throws ClassCastException.
 */
package adapters

import X5.E_2
import X5.p0
import X6.l0_2
import ads.AdEvent
import ads.AdEventType
import ads.SlotStatus
import android.net.Network
import android.os.Build
import android.view.Window
import android.view.WindowManager
import com.google.android.gms.internal.ads.cz
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import feature.BoostController
import feature.EventHost
import feature.GrantState
import feature.LanguageSource
import feature.RefreshSignal
import feature.TimeoutSettings
import app.auth.k0_2
import i18n.LanguageRules
import j7.U_2
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import app.main.T2_2
import vpn.TunnelHandle
import vpn.TunnelRegistry
import vpn.TunnelTask
import worker.RuntimeWorker
import worker.WorkerState
import worker.WorkerStatus

/**
 * No-argument lambdas; [kind] selects which one runs on the captured [arg].
 */
class SupplierAdapter(private val kind: Int, private val arg: Any?) : () -> Any? {
    /**
     * Branches 1, 9 and 13 return the argument unchanged; 3 runs it and gives Unit, 4 reads a
     * nested field and gives false.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> p0(arg as m_2)
        1 -> arg
        2 -> (arg as Lazy<*>).value
        3 -> {
            (arg as P4.p_2).run()
            Unit
        }
        4 -> {
            (arg as W5.a_2).u.q
            false
        }
        5 -> {
            // Takes the builder that the client's c.a() returns, clears its f flag and builds a
            // new n7.u_2 from it.
            val builder: n7.t_2 = (arg as E_2).c.a()
            builder.f = false
            n7.u_2(builder)
        }
        6 -> {
            val controller: BoostController = arg as BoostController
            val slot = controller.currentAdState()?.slot
            val grant: GrantState
            // GRANTED_QUEUED results from an ACTIVE slot with a non-empty queue on a second
            // currentAdState read, or from a slot that is absent or neither AVAILABLE nor ACTIVE;
            // an AVAILABLE slot with three queued items gives GRANTED_AVAILABLE.
            if (slot?.status == SlotStatus.AVAILABLE || slot?.status == SlotStatus.ACTIVE) {
                val state = controller.currentAdState()
                grant = if (state != null) {
                    val queue: Collection<*>? = state.queue
                    if (!queue.isNullOrEmpty() && slot?.status == SlotStatus.ACTIVE) {
                        GrantState.GRANTED_QUEUED
                    } else {
                        GrantState.GRANTED_AVAILABLE
                    }
                } else {
                    GrantState.GRANTED_AVAILABLE
                }
            } else {
                grant = GrantState.GRANTED_QUEUED
            }
            // The grant is stored before the event is tracked and the controller refreshed.
            controller.updateGrant(grant, null)
            controller.events.track(AdEvent(AdEventType.AD_RESULT, "boost_ad_v1", result = "granted"))
            controller.refresh()
            Unit
        }
        7 -> {
            val language: String? = (arg as LanguageSource).invoke() as String?
            val locale: Locale = Locale.getDefault()
            // Reading the field makes sure LanguageRules is initialized.
            LanguageRules.pattern
            // A null language, an empty result from R6.m_2.a0, or "system" falls back to the
            // default locale's tag; any other value is returned as a0 gave it.
            if (language == null) {
                locale.toLanguageTag()
            } else {
                val trim: String = R6.m_2.a0(language).toString()
                if (trim.length == 0 || trim == "system") locale.toLanguageTag() else trim
            }
        }
        8 -> U6.E_2.u(arg as Z6.c_2)
        9 -> arg
        10 -> {
            (arg as EventHost).channel.send(RefreshSignal.INSTANCE)
            Unit
        }
        11 -> U6.E_2.v(arg as z6.i_2)
        12 -> {
            val builder: n7.t_2 = n7.t_2()
            builder.b = k0_2(0, 1L, TimeUnit.SECONDS)
            val timeout: TimeoutSettings = arg as TimeoutSettings
            val millis = TimeUnit.MILLISECONDS
            // One timeoutMillis feeds setters c, d and b, so 10000 sets all three to 10000 ms;
            // flags h, i and f are then cleared.
            builder.c(timeout.timeoutMillis, millis)
            builder.d(timeout.timeoutMillis, millis)
            builder.b(timeout.timeoutMillis, millis)
            builder.h = false
            builder.i = false
            builder.f = false
            n7.u_2(builder)
        }
        13 -> arg
        14 -> {
            val window: Window? = arg as Window?
            if (window != null) {
                val attributes: WindowManager.LayoutParams = window.getAttributes()
                // On API 29 only Y3.c_2.g runs before setAttributes, then flag 512 is added; from
                // API 30 cz.k runs too and no flag is added.
                if (Build.VERSION.SDK_INT >= 28) {
                    Y3.c_2.g(attributes)
                }
                if (Build.VERSION.SDK_INT >= 30) {
                    cz.k(attributes)
                }
                window.setAttributes(attributes)
                if (Build.VERSION.SDK_INT < 30) {
                    window.addFlags(512)
                }
            }
            Unit
        }
        15 -> {
            val serializer = arg as f7.d_2
            val descriptor = T2_2.c(
                "kotlinx.serialization.Polymorphic",
                h7.c_2.b,
                *arrayOf<h7.g>(),
                X5.e_2(9, serializer)
            )
            // Pairs the polymorphic descriptor, built with no type parameters and the X5.e_2
            // builder, with the serializer's a.
            h7.b_2(descriptor, serializer.a)
        }
        16 -> {
            val descriptor: h7.h_2 = arg as h7.h_2
            U_2.f(descriptor, descriptor.k)
        }
        // The socket is unconnected and its traffic goes over this Network.
        17 -> (arg as Network).getSocketFactory().createSocket()
        18 -> {
            val worker: RuntimeWorker = arg as RuntimeWorker
            val state: l0_2 = worker.state as l0_2
            val empty = w6.t_2.u
            // The finally block resets the state even when report throws; that exception still
            // propagates afterwards.
            try {
                worker.report(WorkerStatus("retired", empty))
            } finally {
                state.k(null, WorkerState(null, empty))
            }
            Unit
        }
        19 -> {
            // The registry is reset only when this handle has no connection.
            if ((arg as TunnelHandle).connection == null) {
                TunnelRegistry.instance.reset()
            }
            Unit
        }
        20 -> {
            // Reading the field makes sure EltetoVpnService is initialized.
            EltetoVpnService.counter
            (arg as TunnelTask).run()
            Unit
        }
        21 -> {
            UUID.randomUUID().toString()
        }
        else -> {
            (arg as Array<Any?>).let { kotlin.jvm.internal.m_2.g(it) }
        }
    }
}
