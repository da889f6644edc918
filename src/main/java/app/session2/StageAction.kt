/*
 * Wraps one of two checkout click actions as a no-argument function, chosen by the kind that the
 * secondary constructor in use sets. Kind 0 holds the sheetState object and either calls its
 * hide() while a session is being created or continues checkout. Kind 1 holds CheckoutCallbacks,
 * logs the free-alternative selection, switches stateRef to the servers section and continues
 * checkout. Both paths pass the same state holders straight to continueCheckout.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.main.continueCheckout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Private so that kind always matches the type of arg, which invoke casts without checking.
 */
class StageAction private constructor(
    private val kind: Int,
    private val scope: CoroutineScope,
    private val stateRef: MutableState<Any?>,
    private val arg: Any,
    private val repo: CheckoutViewModel,
    private val loadingState: MutableState<Any?>,
    private val sessionState: MutableState<Any?>,
    private val offersState: MutableState<Any?>,
    private val errorState: MutableState<Any?>,
    private val userState: MutableState<Any?>,
    private val flagsState: MutableState<Any?>,
    private val navState: MutableState<Any?>,
    private val callback: CheckoutHost
) : () -> Unit {

    /**
     * Kind 0: arg is sheetState, and stateRef must hold an AuthStateHolder.
     */
    constructor(
        scope: CoroutineScope,
        stateRef: MutableState<Any?>,
        sheetState: r0.i1_2,
        repo: CheckoutViewModel,
        loadingState: MutableState<Any?>,
        sessionState: MutableState<Any?>,
        offersState: MutableState<Any?>,
        errorState: MutableState<Any?>,
        userState: MutableState<Any?>,
        flagsState: MutableState<Any?>,
        navState: MutableState<Any?>,
        callback: CheckoutHost
    ) : this(
        0, scope, stateRef, sheetState, repo, loadingState, sessionState, offersState,
        errorState, userState, flagsState, navState, callback
    )

    /**
     * Kind 1: arg is callbacks, and on invoke stateRef is overwritten with MainSection.SERVERS.
     */
    constructor(
        callbacks: CheckoutCallbacks,
        stateRef: MutableState<Any?>,
        repo: CheckoutViewModel,
        scope: CoroutineScope,
        loadingState: MutableState<Any?>,
        sessionState: MutableState<Any?>,
        offersState: MutableState<Any?>,
        errorState: MutableState<Any?>,
        userState: MutableState<Any?>,
        flagsState: MutableState<Any?>,
        navState: MutableState<Any?>,
        callback: CheckoutHost
    ) : this(
        1, scope, stateRef, callbacks, repo, loadingState, sessionState, offersState,
        errorState, userState, flagsState, navState, callback
    )

    override fun invoke() {
        if (kind == 0) {
            // The cast fails if stateRef holds anything but an AuthStateHolder.
            val stage = (stateRef.value as AuthStateHolder).stage
            if (stage == AuthStatus.CREATING_SESSION) {
                // hide() runs in a coroutine launched in scope, so invoke returns without waiting
                // for it, and checkout is not continued in this case.
                scope.launch { (arg as r0.i1_2).hide() }
            } else {
                continueCheckout(
                    repo,
                    scope,
                    loadingState,
                    sessionState,
                    offersState,
                    errorState,
                    userState,
                    flagsState,
                    navState,
                    callback
                )
            }
        } else {
            // The event is tracked before the section changes and checkout continues.
            CheckoutAnalytics.fourthInstance.trackCheckoutEvent(
                CheckoutEventData(
                    CheckoutEvent.FREE_ALTERNATIVE_SELECTED,
                    arg as CheckoutCallbacks,
                    state = CheckoutStatus.PROCESSING
                )
            )
            stateRef.value = MainSection.SERVERS
            continueCheckout(
                repo,
                scope,
                loadingState,
                sessionState,
                offersState,
                errorState,
                userState,
                flagsState,
                navState,
                callback
            )
        }
    }
}
