/*
 * Bundles many small deferred actions into one callable object: a constructor stores a case number
 * and two untyped slots, and invoke() switches on that case, casts payload and target to the types
 * that branch expects, and runs it. Each caller must pair a case with matching argument types,
 * because a mismatch only shows up as a ClassCastException when the action is invoked. Most
 * branches return Unit. A few return a value instead, such as package info, a detection result, a
 * claimed id, a hashed id or a boolean match, so the caller must know which case it built.
 */
package adapters

import U6.B_2
import U6.E_2
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import java.security.MessageDigest
import java.util.Arrays
import kotlin.jvm.internal.z_2
import model.AnalyticsEvent
import model.AnalyticsEventType
import model.Article
import model.BoostClaim
import model.Choice
import model.ItemAction
import model.Keyword
import model.NumberOption
import model.SelectableItem
import model.SelectedEntry
import model.SelectedOption
import app.billing.Failure
import result.Message
import result.Outcome
import result.Success
import u0.V_2
import ui.ActionHandler
import ui.ActiveIdle
import ui.BoostFailure
import ui.BoostModel
import ui.BoostState
import ui.ButtonState
import ui.FormModel
import ui.FormState
import ui.Idle
import ui.ItemListModel
import ui.Mode
import ui.QuickReply
import ui.RawIdSupplier
import ui.ScreenLaunchBlock
import ui.ScreenModel
import ui.SelectItemBlock
import ui.SelectionModel
import ui.SelectionOwner
import ui.SelectionState
import ui.SettingsModel
import ui.SettingsState
import ui.ValueScreen

class DeferredAction : () -> Any? {
    /**
     * Selects the branch in invoke(). Any number without its own branch falls through to the
     * ActionHandler branch, so an unexpected case still casts payload and target.
     */
    @JvmField val caseId: Int
    @JvmField val target: Any?
    @JvmField val payload: Any?

    constructor(target: Context, payload: R5.c_2) {
        caseId = 1
        this.target = target
        this.payload = payload
    }

    constructor(payload: Any?, caseId: Int, target: Any?) {
        this.caseId = caseId
        this.payload = payload
        this.target = target
    }

    /**
     * The first parameter is never stored; this overload differs from the previous one only in
     * argument order.
     */
    constructor(ignored: Any?, payload: Any?, target: Any?, caseId: Int) {
        this.caseId = caseId
        this.payload = payload
        this.target = target
    }

    override fun invoke(): Any? = when (caseId) {
        0 -> {
            val config = payload as R5.c_2
            val client = target as Q5.i_2
            // The config is handed to Q5.q_2.a before the listener runs. A listener exception is
            // logged with config.y and swallowed, so the branch still returns Unit.
            Q5.q_2.a(config)
            try {
                val handler = client.X
                if (handler != null) {
                    handler.onSessionIdChanged()
                }
            } catch (e: Throwable) {
                A.s_2.t("onSessionIdChanged listener failed: ", e, '.', config.y)
            }
            Unit
        }
        1 -> {
            val context = target as Context
            val config = payload as R5.c_2
            var packageInfo: Any? = null
            try {
                // API 33 and later pass the flags from K4.d_2.d(); older versions pass 0. Any
                // failure, such as a missing package, is logged and the branch returns null.
                packageInfo = if (Build.VERSION.SDK_INT >= 33) {
                    context.packageManager.getPackageInfo(context.packageName, K4.d_2.d())
                } else {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                }
            } catch (e: Throwable) {
                A.s_2.t("Error getting package info: ", e, '.', config.y)
            }
            packageInfo
        }
        2 -> (payload as R6.k).b(target as String)
        3 -> {
            val view = target as View
            val integration = payload as T5.o_2
            val detector = integration.W
            var detected: Any? = null
            try {
                // The detector's counts, b and a are cleared before each detection so a previous
                // run's values do not carry over. On failure the error is logged and null is
                // returned.
                val counts = detector.c as IntArray
                Arrays.fill(counts, 0, counts.size, 0)
                detector.b = 0
                detector.a = false
                detected = integration.k(view, detector)
            } catch (e: Throwable) {
                A.s_2.t("Session Replay Compose view detection failed: ", e, '.', integration.v.y)
            }
            detected
        }
        4 -> {
            val model = payload as ScreenModel
            (target as V_2<Any?>).value = ""
            val session = model.session
            val handle = session.handle
            if (handle != null) {
                handle.close()
            }
            session.handle = null
            session.handleInfo = null
            session.entries = w6.u_2.u
            session.visibleEntries = w6.u_2.u
            session.selection = null
            session.detail = null
            val state = session.state
            val next = if (session.active) ActiveIdle else Idle
            state.k(null, next)
            Unit
        }
        5 -> {
            val model = target as ScreenModel
            E_2.x(payload as B_2, null, null, ScreenLaunchBlock(model, null), 3)
            Unit
        }
        6 -> {
            (target as V_2<Any?>).value = payload as SelectedEntry
            Unit
        }
        7 -> {
            (target as V_2<Any?>).value = payload as SelectedOption
            Unit
        }
        8 -> {
            val model = payload as FormModel
            val state = model.state
            // Resets the form to blank input with no submission, error or result. It then
            // refreshes the model, and only after that sets the target flag to true.
            state.k(
                null,
                (state.value as FormState).copy(
                    input = "",
                    submitting = false,
                    submitted = false,
                    error = null,
                    result = null
                )
            )
            model.refresh()
            (target as V_2<Any?>).value = true
            Unit
        }
        9 -> {
            (payload as J6.b_2<Any?, Any?>).invoke((target as Keyword).text)
            Unit
        }
        10 -> {
            (payload as J6.b_2<Any?, Any?>).invoke((target as QuickReply).text)
            Unit
        }
        11 -> {
            val context = payload as Context
            val receiver = target as Q2.c_2
            // unregisterReceiver throws for a receiver that is not registered; runCatching
            // swallows that, so a repeated unregister has no effect.
            runCatching {
                context.applicationContext.unregisterReceiver(receiver)
            }
            Unit
        }
        12 -> {
            val outcome = payload as Outcome
            val succeeded = outcome is Success
            val model = target as BoostModel
            var claimedId: Any? = null
            // A Success must carry a BoostClaim: a start event is tracked, then its id is added to
            // claimedIds and returned. A Failure goes to handleClaimFailure and returns null; any
            // other Outcome throws.
            if (succeeded) {
                val tracker = model.tracker
                tracker.g(AnalyticsEvent(AnalyticsEventType.BOOST_FIRST_EXPERIENCE_STARTED, label = "claim"))
                val claim = (outcome as Success).value as BoostClaim
                model.claimedIds.add(claim.id)
                claimedId = claim.id
            } else {
                if (outcome !is Failure) {
                    throw v6.k()
                }
                model.handleClaimFailure()
            }
            claimedId
        }
        13 -> {
            val state = (payload as BoostModel).state
            val current = state.value as BoostState
            val code = (target as Failure).code
            state.k(
                null,
                current.copy(
                    failure = when (code) {
                        "boost_recovery_unavailable" -> BoostFailure.RECOVERY_UNAVAILABLE
                        "boost_node_provision_failed" -> BoostFailure.NODE_UNAVAILABLE
                        else -> BoostFailure.ACTIVATION_FAILED
                    }
                )
            )
            Unit
        }
        14 -> {
            // Caches a salted SHA-256 id derived from the supplied value.
            val holder = payload as z_2<Any?>
            var cached = holder.u as String?
            if (cached == null) {
                val raw = (target as RawIdSupplier).invoke() as String?
                var hashed: String? = null
                if (raw != null) {
                    // Whitespace-only input becomes null here, so it is never hashed.
                    val trimmed = raw.trim().takeIf { it.length > 0 }
                    if (trimmed != null) {
                        val digest = MessageDigest.getInstance("SHA-256")
                        // The trimmed value is joined with a fixed suffix and encoded with the
                        // charset from R6.a_2.a before hashing.
                        val bytes = (trimmed + ":com.example.android.direct").toByteArray(R6.a_2.a)
                        // Each of the 32 digest bytes becomes two lowercase hex digits, giving a
                        // 64-character string.
                        hashed = digest.digest(bytes).joinToString("") { "%02x".format(it) }
                    }
                }
                holder.u = hashed
                cached = hashed
            }
            cached
        }
        15 -> {
            // The holder acts as a lateinit slot: if no owner is set, this throws
            // UninitializedPropertyAccessException with the lateinit message.
            val owner = (payload as z_2<Any?>).u
                ?: throw UninitializedPropertyAccessException("lateinit property owner has not been initialized")
            val selectionOwner = owner as SelectionOwner
            val id = (target as n6.k).a
            selectionOwner.events.a(n6.j_2(id))
            Unit
        }
        16 -> (payload as SelectionOwner).events.e((target as n6.k).a)
        17 -> {
            val value = payload as String?
            var matches = false
            if (value != null) {
                // True only for a non-null value equal to the screen's current value; a null value
                // never matches.
                if (value == (target as ValueScreen).currentValue()) {
                    matches = true
                }
            }
            matches
        }
        18 -> {
            val id = (target as Choice).id
            val model = payload as SelectionModel
            val state = model.state
            val group = (state.value as SelectionState).group
            // The selection changes only when a group is loaded and the id belongs to an available
            // choice; otherwise the call does nothing.
            if (group != null) {
                var found: Any? = null
                for (candidate in group.choices) {
                    if ((candidate as Choice).id == id) {
                        found = candidate
                        break
                    }
                }
                val choice = found as Choice?
                if (choice != null && choice.available) {
                    var value: Any?
                    do {
                        value = state.value
                    } while (!state.i(value, (value as SelectionState).copy(selectedId = id)))
                }
            }
            Unit
        }
        19 -> {
            (payload as J6.b_2<Any?, Any?>).invoke(target as String)
            Unit
        }
        20 -> {
            (payload as SelectionModel).dismiss()
            (target as () -> Any?).invoke()
            Unit
        }
        21 -> {
            val clipboard = (payload as Context).getSystemService(ClipboardManager::class.java)
            // If no clipboard service is available, the copy is skipped.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("diagnostics_code", target as String?))
            }
            Unit
        }
        22 -> {
            (payload as J6.b_2<Any?, Any?>).invoke((target as Message).text)
            Unit
        }
        23 -> {
            val context = payload as Context
            val article = target as Article?
            runCatching {
                val uri = Uri.parse("https://help.example/help/a/" + article!!.slug + "/")
                context.startActivity(Intent("android.intent.action.VIEW", uri))
            }
            Unit
        }
        24 -> {
            // The mode is read from the settings state when the action is invoked, not when it is
            // built.
            val mode = ((target as V_2<Any?>).value as SettingsState).mode
            (payload as J6.b_2<Any?, Any?>).invoke(mode)
            Unit
        }
        25 -> {
            (payload as SettingsModel).reset()
            (target as J6.b_2<Any?, Any?>).invoke(Mode.DEFAULT)
            Unit
        }
        26 -> {
            val id = (target as SelectableItem).id
            val model = payload as ItemListModel
            model.launchTask(SelectItemBlock(model, id, null))
            Unit
        }
        27 -> {
            (payload as J6.b_2<Any?, Any?>).invoke((target as NumberOption).value)
            Unit
        }
        28 -> {
            // The callback is skipped while the button state is loading, so repeated clicks during
            // loading do not re-run it.
            if (!((target as V_2<Any?>).value as ButtonState).loading) {
                (payload as () -> Any?).invoke()
            }
            Unit
        }
        else -> {
            (payload as ActionHandler).handle(target as ItemAction)
            Unit
        }
    }
}
