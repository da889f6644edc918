/*
 * Packs one of three deferred actions into a single no-argument callback: each constructor stores
 * three values and a fixed mode, and invoke casts the values back and dispatches on that mode.
 * Mode 0 runs AccountViewModel.requireCurrent, mode 1 opens authentication in login mode, and any
 * other mode returns the result of f0.h_2.F0.
 */
package app.session2

import app.main.MainScreenKt
import app.auth2.AuthMode
import app.network.dto.RequestSessionSnapshot
import kotlinx.coroutines.Job

class ActionCallback2 : () -> Any? {
    val mode: Int
    val first: Any?
    val second: Any?
    val third: Any?

    constructor(job: Job, snapshot: RequestSessionSnapshot, viewModel: AccountViewModel) {
        mode = 0
        first = job
        second = snapshot
        third = viewModel
    }

    constructor(node: f0.h_2, coordinates: f1.Z_2, function: () -> Any?) {
        mode = 2
        first = node
        second = coordinates
        third = function
    }

    constructor(first: u0.V_2, second: u0.V_2, third: u0.V_2) {
        mode = 1
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Modes 0 and 1 always return Unit; only the last branch passes a result back to the caller.
     */
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                AccountViewModel.requireCurrent(first as Job, second as RequestSessionSnapshot, third as AccountViewModel)
                return Unit
            }
            1 -> {
                MainScreenKt.openAuthentication(
                    first as u0.V_2,
                    second as u0.V_2,
                    third as u0.V_2,
                    AuthMode.LOGIN,
                    AuthResultHandler.instance,
                    VpnGate.REACTIVATION,
                    null,
                    null,
                    192,
                )
                return Unit
            }
            else -> return f0.h_2.F0(first as f0.h_2, second as f1.Z_2, third as () -> Any?)
        }
    }
}
