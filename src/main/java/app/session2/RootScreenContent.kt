/*
 * Draws the root screen for one pass. When the gate is in FORCE mode, a gate dialog replaces all
 * other content. Otherwise the current route chooses a body inside a full-size container. After it
 * come optional layers: the notification primer, the offer sheet, the paid confirmation dialog,
 * the task banner, the panel sheet, the dialog host, the announcement, and either the blocked
 * screen or a gate dialog. RootScreenContent keeps every dependency and state holder as
 * constructor properties, and its single invoke builds callbacks that close over those holders, so
 * screens act by changing shared state. The blocking overlay and the toast host are handled after
 * both branches, so they appear whether or not a forced gate is shown.
 */
package app.session2

import android.content.Context
import androidx.compose.foundation.layout.LayoutWeightElement
import callbacks.NavigatorAction
import detail.DetailScreen
import dialogs.BlockingOverlay
import dialogs.DialogHost
import dialogs.GateDialog
import dialogs.OfferMapper
import dialogs.PanelSheet
import dialogs.StartScreens
import handlers.IndexedAction
import handlers.TabSelector
import links.ContextAction
import models.ToastMessage
import screens.BackHandlers
import screens.RootScreens
import screens.SecondaryScreen
import screens.TaskBanner
import session.SessionController
import session.SetupState
import tasks.ScopeHandler
import tasks.ScopedAction
import theme.Palette

/**
 * Takes all inputs once through its constructor. Most are holders read through .value and handed
 * on to callbacks, so several screens share and change the same values. suppressBanner,
 * panelEnabled and isBlocked are fixed for the life of an instance, so changing them means
 * building a new instance. config is a plain constructor parameter with no val, so it is not kept
 * as a property.
 */
class RootScreenContent(
    val onGateAction: J6.b_2<Any?, Any?>,
    val gateTextFor: J6.b_2<Gate, GateText>,
    val scope: U6.B_2,
    val context: Context,
    val overlayHost: OverlayHost,
    val viewModel: RootViewModel,
    val navigator: AppNavigator,
    val gate: Gate?,
    val tracker: Tracker,
    val featureHub: FeatureHub,
    config: ConfigModel,
    val taskController: TaskController,
    val barModel: BarModel,
    val announcement: Announcement?,
    val launcher: f.h_2,
    val blockedMessage: String,
    val onDismiss: () -> Unit,
    val sessionController: SessionController,
    val tabState: u0.V_2<RootTab>,
    val primerVisible: u0.V_2<Boolean>,
    val permissionAsked: u0.V_2<Any?>,
    val billingState: u0.V_2<BillingState>,
    val lastTabState: u0.V_2<Any?>,
    val pendingRoute: u0.V_2<Any?>,
    val taskState: u0.V_2<TaskState>,
    val sheetAllowed: u0.V_2<Boolean>,
    val panelState: u0.V_2<Any?>,
    val checkoutState: u0.V_2<Any?>,
    val overlayVisible: u0.V_2<Boolean>,
    val routeState: u0.V_2<RootRoute>,
    val startState: u0.V_2<Any?>,
    val setupState: u0.V_2<SetupState>,
    val backStack: u0.V_2<Any?>,
    val dataState: u0.V_2<Any?>,
    val lockState: u0.V_2<Any?>,
    val errorState: u0.V_2<Any?>,
    val offerState: u0.V_2<Offer?>,
    val phoneState: u0.V_2<Any?>,
    val deviceState: u0.V_2<Any?>,
    val inviteState: u0.V_2<Any?>,
    val keyState: u0.V_2<Any?>,
    val linkState: u0.V_2<Any?>,
    val progressState: u0.V_2<Any?>,
    val rewardState: u0.V_2<Any?>,
    val purchaseState: u0.V_2<Any?>,
    val pinState: u0.V_2<Any?>,
    val flowState: u0.V_2<Any?>,
    val sessionState: u0.V_2<Any?>,
    val splashState: u0.V_2<Any?>,
    val promptVisible: u0.V_2<Boolean>,
    val trialState: u0.V_2<Boolean>,
    val warningState: u0.V_2<Any?>,
    val toastState: u0.V_2<ToastMessage?>,
    val skippedGates: u0.V_2<Any?>,
    val suppressBanner: Boolean,
    val panelEnabled: Boolean,
    val isBlocked: Boolean
) : J6.d_2<Any?, Any?, Any?> {

    // composerArg is cast to u0.o_2 and changedArg to Number, so any other argument types fail
    // with ClassCastException before anything is drawn. The method returns Unit on every path.
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as u0.o_2
        // The low two bits of changedArg are tested. For example, 6 and 3 gives 2, so if
        // composer.C() also returns true, only composer.Q() runs and nothing below is emitted.
        // Values such as 0, 1 or 3, or C() returning false, take the full body.
        if (((changedArg as Number).toInt() and 3) == 2 && composer.C()) {
            composer.Q()
        } else {
            // The property is copied into a local so the null and mode checks below can smart-cast
            // it.
            val gate = this.gate
            var forcedGate: Gate? = null
            // Only FORCE mode takes over the whole screen. A gate in any other mode reaches the
            // normal content, where it may still appear later as a dialog.
            if (gate != null && gate.mode == GateMode.FORCE) {
                forcedGate = gate
            }
            // Marker compared by identity with each value read back through composer.L(). Matching
            // it means no callback has been stored yet, so one is built.
            val empty = u0.l_2.a
            if (forcedGate != null) {
                // A forced gate replaces the whole root content
                composer.V(-316610524)
                composer.V(821072423)
                // The gate action is rebuilt only when onGateAction or the forced gate reports a
                // change, or when nothing is stored yet. On other passes the stored instance is
                // reused.
                val actionChanged = composer.f(onGateAction) or composer.h(forcedGate)
                var actionValue = composer.L()
                if (actionChanged || actionValue === empty) {
                    actionValue = GateCallback(onGateAction, forcedGate, 0)
                    composer.f0(actionValue)
                }
                val onAction = actionValue as () -> Unit
                composer.p(false)
                composer.V(821075075)
                val retryChanged = composer.h(sessionController)
                var retryValue = composer.L()
                if (retryChanged || retryValue === empty) {
                    // Refers to SessionController.retry by name and is bound to the current
                    // sessionController. It is rebuilt when that controller reports a change.
                    val retryReference = BoundReference(0, sessionController, SessionController::class.java, "retry", "retry()V", 0, 26)
                    composer.f0(retryReference)
                    retryValue = retryReference
                }
                composer.p(false)
                val onRetry = retryValue as () -> Unit
                // The gate text is computed on every pass rather than cached, so gateTextFor runs
                // again each time this branch is drawn.
                val gateText = gateTextFor.invoke(forcedGate)
                // null goes in the slot that the non-forced path fills with onLater, so a forced
                // gate never offers that option. onDismiss is passed straight from the
                // constructor.
                GateDialog.show(forcedGate, onAction, null, onRetry, onDismiss, gateText, composer, 384)
                composer.p(false)
            } else {
                composer.V(-314762862)
                // Back handling for the secondary route, the detail route and non-home tabs
                val onSecondary = routeState.value == SecondaryRoute
                composer.V(821087980)
                // No change check is made here, so this callback is built once and then reused.
                // Its only input is the routeState holder itself, not its current value.
                var secondaryBackValue = composer.L()
                if (secondaryBackValue === empty) {
                    secondaryBackValue = StateCallback(routeState, 2)
                    composer.f0(secondaryBackValue)
                }
                composer.p(false)
                BackHandlers.handle(onSecondary, secondaryBackValue as () -> Unit, composer, 48, 0)
                // A type check, so any DetailRoute instance enables this handler whatever its
                // payload.
                val onDetail = routeState.value is DetailRoute
                composer.V(821097869)
                var detailBackValue = composer.L()
                if (detailBackValue === empty) {
                    // Like the secondary handler, this is built once with no keys and reused on
                    // every later pass.
                    detailBackValue = IndexedAction(8)
                    composer.f0(detailBackValue)
                }
                composer.p(false)
                BackHandlers.handle(onDetail, detailBackValue as () -> Unit, composer, 48, 0)
                // For example, HomeRoute with a tab other than RootTab.HOME enables this handler.
                // HomeRoute with RootTab.HOME, or any other route, leaves it disabled.
                val awayFromHomeTab = routeState.value == HomeRoute && tabState.value != RootTab.HOME
                composer.V(821101196)
                val tabChanged = composer.f(tabState)
                var homeBackValue = composer.L()
                // Unlike the other two back callbacks, this one is rebuilt when tabState reports a
                // change.
                if (tabChanged || homeBackValue === empty) {
                    homeBackValue = StateCallback(tabState, 4)
                    composer.f0(homeBackValue)
                }
                composer.p(false)
                BackHandlers.handle(awayFromHomeTab, homeBackValue as () -> Unit, composer, 0, 0)
                composer.V(821111560)
                val onTabs = routeState.value == HomeRoute
                val containerModifier: G0.o_2
                // Routes other than HomeRoute and MainRoute get a fill modifier with
                // Palette.BACKGROUND, further wrapped by c0.o0.a with a value read from
                // c0.M_2.e(composer). The two tabbed routes get only the fill modifier.
                if (!onTabs && routeState.value != MainRoute) {
                    val backgroundModifier = androidx.compose.foundation.a_2.c(
                        androidx.compose.foundation.layout.c_2.c(G0.l_2.a),
                        Palette.BACKGROUND
                    )
                    containerModifier = c0.o0.a(backgroundModifier, c0.M_2.e(composer).k)
                } else {
                    containerModifier = androidx.compose.foundation.layout.c_2.c(G0.l_2.a)
                }
                composer.s()
                // Root container node
                val boxPolicy = c0.n_2.e(G0.b_2.u, false)
                val boxHash = u0.d_2.I(composer)
                val boxLocals = composer.y()
                val boxModifier = G0.a_2.c(containerModifier, composer)
                val boxFactory = f1.j_2.a()
                composer.Z()
                // If composer.B() is true, the node is created through boxFactory with l().
                // Otherwise i0() is called instead.
                if (composer.B()) {
                    composer.l(boxFactory)
                } else {
                    composer.i0()
                }
                u0.d_2.W(f1.j_2.c(), boxPolicy, composer)
                u0.d_2.W(f1.j_2.e(), boxLocals, composer)
                val boxSetHash = f1.j_2.b()
                // X.L_2.p runs only if B() is true or the stored value differs from boxHash, so an
                // unchanged hash skips that step.
                if (composer.B() || composer.L() != boxHash) {
                    X.L_2.p(boxHash, composer, boxHash, boxSetHash)
                }
                u0.d_2.W(f1.j_2.d(), boxModifier, composer)
                // The route is read through RootScreens.currentRoute here, while the back handlers
                // above compared routeState.value directly. StartRoute and SetupRoute are tested
                // first. MainRoute and HomeRoute share the tabbed branch, then SecondaryRoute,
                // DetailRoute and ItemRoute follow. Anything else throws.
                val route = RootScreens.currentRoute(routeState)
                if (route == StartRoute) {
                    composer.V(-1897091883)
                    composer.V(-1897090169)
                    // The start action is rebuilt when viewModel, startState or scope reports a
                    // change. It also captures routeState, which is not checked.
                    val startChanged = composer.h(viewModel) or composer.f(startState) or composer.h(scope)
                    var startValue = composer.L()
                    if (startChanged || startValue === empty) {
                        val startAction = ScopedCallback(viewModel, scope, startState, routeState, 0)
                        composer.f0(startAction)
                        startValue = startAction
                    }
                    composer.s()
                    // StartScreens.start gets only the start action, with null and two false flags
                    // for its other parameters.
                    StartScreens.start(startValue as () -> Unit, null, false, false, composer, 0)
                    composer.s()
                } else if (route != SetupRoute) {
                    // MainRoute and HomeRoute skip straight to the tabbed content in the else
                    // branch below.
                    if (route != MainRoute && route != HomeRoute) {
                        if (route == SecondaryRoute) {
                            composer.V(1335043516)
                            // The store flow, session and event flow are fetched again on every
                            // pass and handed to the secondary screen uncached.
                            val storeFlow = viewModel.store.stateFlow()
                            val session = viewModel.session()
                            composer.V(-1896587416)
                            val referenceChanged = composer.h(viewModel)
                            var referenceValue = composer.L()
                            if (referenceChanged || referenceValue === empty) {
                                // Rebuilt only when viewModel reports a change. The integer passed
                                // with it differs between call sites of ModelReference in this
                                // method.
                                referenceValue = ModelReference(5, viewModel)
                                composer.f0(referenceValue)
                            }
                            composer.s()
                            val events = viewModel.events.flow()
                            val fillModifier = androidx.compose.foundation.layout.c_2.c(G0.l_2.a)
                            composer.V(-1896581049)
                            var backValue = composer.L()
                            if (backValue === empty) {
                                // The secondary screen's back callback is built once and never
                                // rekeyed, like the back handler for the same route above.
                                backValue = StateCallback(routeState, 5)
                                composer.f0(backValue)
                            }
                            composer.s()
                            composer.V(-1896578366)
                            val handlerChanged = composer.h(scope) or composer.h(viewModel)
                            var handlerValue = composer.L()
                            if (handlerChanged || handlerValue === empty) {
                                // Rebuilt when either scope or viewModel reports a change, so both
                                // must be stable between passes for the handler to be reused.
                                handlerValue = ScopeHandler(scope, 18, viewModel)
                                composer.f0(handlerValue)
                            }
                            composer.s()
                            composer.V(-1896585256)
                            val navigatorChanged = composer.f(navigator)
                            var navigatorValue = composer.L()
                            if (navigatorChanged || navigatorValue === empty) {
                                // Keyed only on navigator. It is rebuilt when the navigator
                                // reports a change.
                                navigatorValue = NavigatorAction(13, navigator)
                                composer.f0(navigatorValue)
                            }
                            composer.s()
                            // Five prepared values go in after the secondary model: the back
                            // callback, the scoped handler, a fill modifier, the two flows and the
                            // session, the model reference, and the navigator action.
                            SecondaryScreen.show(
                                viewModel.secondaryModel,
                                backValue as () -> Unit,
                                handlerValue as J6.b_2<Any?, Any?>,
                                fillModifier,
                                storeFlow,
                                session,
                                referenceValue as () -> Unit,
                                navigatorValue as () -> Unit,
                                events,
                                composer,
                                265264
                            )
                            composer.s()
                        } else if (route is DetailRoute) {
                            composer.V(-1896559745)
                            val columnModifier = androidx.compose.foundation.layout.c_2.c(G0.l_2.a)
                            // The detail branch builds a column the same way as the root
                            // container, using policy, locals, modifier and the B() check. The
                            // column is closed by the r() call after DetailScreen.show.
                            val columnPolicy = c0.s_2.a(c0.i_2.c, G0.b_2.G, composer, 0)
                            val columnHash = u0.d_2.I(composer)
                            val columnLocals = composer.y()
                            val columnMaterialized = G0.a_2.c(columnModifier, composer)
                            val columnFactory = f1.j_2.a()
                            composer.Z()
                            if (composer.B()) {
                                composer.l(columnFactory)
                            } else {
                                composer.i0()
                            }
                            u0.d_2.W(f1.j_2.c(), columnPolicy, composer)
                            u0.d_2.W(f1.j_2.e(), columnLocals, composer)
                            val columnSetHash = f1.j_2.b()
                            if (composer.B() || composer.L() != columnHash) {
                                X.L_2.p(columnHash, composer, columnHash, columnSetHash)
                            }
                            u0.d_2.W(f1.j_2.d(), columnMaterialized, composer)
                            composer.V(681603823)
                            // The prompt appears above the detail screen only while promptVisible
                            // is true. Its callback is keyed on the prompt object that
                            // viewModel.prompt() returns on this pass.
                            if (promptVisible.value) {
                                val prompt = viewModel.prompt()
                                composer.V(681609198)
                                val promptChanged = composer.h(prompt)
                                var promptValue = composer.L()
                                if (promptChanged || promptValue === empty) {
                                    promptValue = ModelReference(prompt, 2)
                                    composer.f0(promptValue)
                                }
                                composer.s()
                                RootScreens.prompt(navigator, promptValue as () -> Unit, composer, 0)
                            }
                            composer.s()
                            // route has been smart-cast to DetailRoute by the check above, so its
                            // item, timestamp, title, subtitle and extra are read straight from it
                            // and handed to the screen.
                            val detailModel = viewModel.detailModel
                            val item = route.item
                            val timestamp = route.timestamp
                            val title = route.title
                            val subtitle = route.subtitle
                            val extra = route.extra
                            // The locale is read from the composer on every pass rather than
                            // cached.
                            val locale = Locales.current(composer)
                            if (!(1.0f > 0.0)) {
                                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                            }
                            // Uses weight 1.0 with fill set to true, and hands it to DetailScreen
                            // as a layout element within the column above.
                            val weightElement = LayoutWeightElement(1.0f, true)
                            composer.V(681646913)
                            // The open and close actions are both DetailCallback instances, but
                            // with different argument lists. Open gets taskController and is keyed
                            // on route, tracker and taskController. Close gets pendingRoute and is
                            // keyed on route, tracker and pendingRoute.
                            val openChanged = composer.h(route) or composer.h(tracker) or composer.h(taskController)
                            var openValue = composer.L()
                            if (openChanged || openValue === empty) {
                                openValue = DetailCallback(route, tracker, taskController, backStack, routeState)
                                composer.f0(openValue)
                            }
                            composer.s()
                            composer.V(681667556)
                            // The task action is rebuilt when any of eight inputs reports a
                            // change: scope, route, tracker, viewModel, context, navigator,
                            // taskController or tabState. A change to any of them replaces the
                            // stored instance.
                            val taskChanged = composer.h(scope) or composer.h(route) or composer.h(tracker) or
                                composer.h(viewModel) or composer.h(context) or composer.f(navigator) or
                                composer.h(taskController) or composer.f(tabState)
                            var taskValue = composer.L()
                            if (taskChanged || taskValue === empty) {
                                // The trailing null is passed as the last constructor argument of
                                // DetailTask.
                                taskValue = DetailTask(scope, route, tracker, context, navigator, taskController, viewModel, routeState, tabState, null)
                                composer.f0(taskValue)
                            }
                            composer.s()
                            composer.V(681632355)
                            val closeChanged = composer.h(route) or composer.h(tracker) or composer.f(pendingRoute)
                            var closeValue = composer.L()
                            if (closeChanged || closeValue === empty) {
                                closeValue = DetailCallback(route, tracker, backStack, pendingRoute, routeState)
                                composer.f0(closeValue)
                            }
                            composer.s()
                            composer.V(681643616)
                            val contextChanged = composer.h(context)
                            var contextValue = composer.L()
                            if (contextChanged || contextValue === empty) {
                                // Keyed on context alone, so a new Context instance rebuilds the
                                // action.
                                contextValue = ContextAction(context, 22)
                                composer.f0(contextValue)
                            }
                            composer.s()
                            // The footer comes from RootScreenSingletons, so every detail screen
                            // shares the same footer object.
                            DetailScreen.show(
                                detailModel,
                                item,
                                timestamp,
                                title,
                                openValue as () -> Unit,
                                taskValue as J6.d_2<Any?, Any?, Any?>,
                                subtitle,
                                extra,
                                locale,
                                weightElement,
                                closeValue as () -> Unit,
                                contextValue as () -> Unit,
                                RootScreenSingletons.detailFooter,
                                composer,
                                8
                            )
                            // Closes the column opened by Z() before the detail screen's children.
                            composer.r()
                            composer.s()
                        } else {
                            // Any route that is not ItemRoute at this point calls s() to balance
                            // the V() above, then throws NoWhenBranchMatchedException. A new
                            // RootRoute subtype therefore needs its own branch before this one.
                            if (route !is ItemRoute) {
                                composer.V(-1897069250)
                                composer.s()
                                throw NoWhenBranchMatchedException()
                            }
                            composer.V(-1896315069)
                            // route is smart-cast to ItemRoute, so its id and creation time are
                            // read directly.
                            val itemId = route.itemId
                            val createdAt = route.createdAt
                            composer.V(-1896308410)
                            var backValue = composer.L()
                            if (backValue === empty) {
                                // Built once with no change check and reused. It captures the
                                // backStack and routeState holders.
                                backValue = NavCallback(backStack, routeState, 2)
                                composer.f0(backValue)
                            }
                            composer.s()
                            composer.V(-1896305407)
                            val handlerChanged = composer.h(context) or composer.f(navigator)
                            var handlerValue = composer.L()
                            if (handlerChanged || handlerValue === empty) {
                                // Keyed on context and navigator. backStack and routeState are
                                // captured but not checked.
                                val itemHandler = ItemHandler(context, navigator, backStack, routeState, 2)
                                composer.f0(itemHandler)
                                handlerValue = itemHandler
                            }
                            composer.s()
                            val locale = Locales.current(composer)
                            val fillModifier = androidx.compose.foundation.layout.c_2.c(G0.l_2.a)
                            ItemScreen.show(
                                viewModel.itemModel,
                                itemId,
                                createdAt,
                                backValue as () -> Unit,
                                handlerValue as J6.b_2<Any?, Any?>,
                                locale,
                                fillModifier,
                                composer,
                                1575936
                            )
                            composer.s()
                        }
                    } else {
                        // Tabbed main content
                        composer.V(-1896969795)
                        // The tab is read once and passed by value, so the tab row sees one
                        // consistent tab for this pass.
                        val tab = tabState.value
                        composer.V(-1896977423)
                        val selectChanged = composer.f(tabState) or composer.f(lastTabState)
                        var selectValue = composer.L()
                        if (selectChanged || selectValue === empty) {
                            // The selector is rebuilt when either tabState or lastTabState reports
                            // a change. It also captures routeState.
                            selectValue = TabSelector(routeState, tabState, lastTabState, 9)
                            composer.f0(selectValue)
                        }
                        composer.s()
                        // The body, header, top bar and overlay are each passed through C0.k.b
                        // with their own integer key before reaching RootScreens.tabs. The body
                        // and header objects capture most of the shared holders.
                        val body = C0.k.b(
                            1560622044,
                            TabsBody(
                                sessionController, viewModel, featureHub, tabState, pendingRoute, scope,
                                permissionAsked, primerVisible, sheetAllowed, taskController, panelState,
                                checkoutState, lastTabState, dataState, launcher, lockState, billingState,
                                taskState, errorState, offerState, phoneState, deviceState, routeState,
                                backStack, inviteState, keyState, linkState, progressState, rewardState
                            ),
                            composer
                        )
                        val header = C0.k.b(
                            -371335237,
                            TabsHeader(
                                viewModel, panelEnabled, tabState, sheetAllowed, taskController, panelState,
                                checkoutState, scope, lastTabState, purchaseState, pinState, flowState,
                                sessionState, deviceState, errorState, inviteState, offerState, keyState,
                                linkState, progressState, rewardState, routeState, phoneState, navigator
                            ),
                            composer
                        )
                        val top = C0.k.b(1991674778, IndexedContent(16, barModel), composer)
                        // This overlay object is built on every pass without any cache check,
                        // unlike the callbacks around it.
                        val overlay = TabsOverlay(
                            overlayHost, tracker, taskController, pendingRoute, splashState, scope, viewModel,
                            permissionAsked, primerVisible, sheetAllowed, panelState, checkoutState, lastTabState,
                            tabState, taskState, backStack, routeState, errorState, inviteState, offerState,
                            keyState, linkState, progressState, rewardState
                        )
                        // The tab selector is cast to a one-argument function type, unlike the
                        // zero-argument callbacks used elsewhere.
                        RootScreens.tabs(
                            tab,
                            selectValue as J6.b_2<Any?, Any?>,
                            body,
                            header,
                            top,
                            C0.k.b(59717497, overlay, composer),
                            composer,
                            224640
                        )
                        composer.s()
                    }
                } else {
                    composer.V(-1897064663)
                    // The setup state is read once and handed to the setup screen by value.
                    val setup = setupState.value
                    composer.V(-1897062131)
                    // Checks the same inputs as the start action, but builds ScopedCallback with 1
                    // instead of 0 as its last argument.
                    val continueChanged = composer.h(viewModel) or composer.f(startState) or composer.h(scope)
                    var continueValue = composer.L()
                    if (continueChanged || continueValue === empty) {
                        continueValue = ScopedCallback(viewModel, scope, startState, routeState, 1)
                        composer.f0(continueValue)
                    }
                    composer.s()
                    composer.V(-1897023765)
                    // The skip action is rebuilt when viewModel, scope or pendingRoute reports a
                    // change. It also captures backStack and routeState.
                    val skipChanged = composer.h(viewModel) or composer.h(scope) or composer.f(pendingRoute)
                    var skipValue = composer.L()
                    if (skipChanged || skipValue === empty) {
                        skipValue = SetupSkip(viewModel, scope, backStack, pendingRoute, routeState)
                        composer.f0(skipValue)
                    }
                    composer.s()
                    StartScreens.setup(setup, continueValue as () -> Unit, skipValue as () -> Unit, null, composer, 8)
                    composer.s()
                }
                // Closes the root container. Everything below is emitted after the route body,
                // outside that container.
                composer.r()
                // Notification permission primer
                composer.V(821952531)
                // The primer appears only when the blocking overlay is hidden and primerVisible is
                // true. Setting either holder the other way removes it on the next pass.
                if (!overlayVisible.value) {
                    if (primerVisible.value) {
                        val primerModifier = androidx.compose.ui.platform.a_2.a(
                            m1.j_2.a(G0.l_2.a, false, SemanticsSetter(4)),
                            "elteto.notification.permission.primer"
                        )
                        val containerColor = Palette.surface()
                        composer.V(821957985)
                        // The dismiss action is rebuilt when primerVisible or permissionAsked
                        // reports a change. It also captures routeState.
                        val primerChanged = composer.f(primerVisible) or composer.f(permissionAsked)
                        var primerDismissValue = composer.L()
                        if (primerChanged || primerDismissValue === empty) {
                            primerDismissValue = PrimerDismiss(primerVisible, permissionAsked, routeState, 0)
                            composer.f0(primerDismissValue)
                        }
                        composer.s()
                        // r0.W_2.a receives the dismiss action, confirm and dismiss button
                        // content, the icon and title singletons and the surface colour. The
                        // remaining parameters use null or zero values.
                        r0.W_2.a(
                            primerDismissValue as () -> Unit,
                            C0.k.b(-561729552, PrimerConfirm(primerVisible, launcher, permissionAsked, routeState), composer),
                            primerModifier,
                            C0.k.b(-1590901390, PrimerDismissButton(primerVisible, permissionAsked, routeState, 1), composer),
                            RootScreenSingletons.primerIcon,
                            RootScreenSingletons.primerTitle,
                            null,
                            containerColor,
                            0L,
                            0L,
                            0L,
                            0.0f,
                            null,
                            composer,
                            1772592,
                            16016
                        )
                    }
                }
                composer.s()
                // Offer sheet on the home route while not yet paid
                composer.V(822112312)
                // The offer sheet needs four things: the overlay hidden, the current route
                // HomeRoute, sheetAllowed true, and a billing status other than PAID_CONFIRMED.
                // For example, HomeRoute with sheetAllowed true and status PAID_CONFIRMED shows no
                // sheet.
                if (!overlayVisible.value && (RootScreens.currentRoute(routeState) == HomeRoute && sheetAllowed.value &&
                        billingState.value.status() != BillingStatus.PAID_CONFIRMED)) {
                    val offer = offerState.value
                    // A null offer shows no sheet even when every other condition holds.
                    if (offer != null) {
                        // The offer view is mapped again on every pass from the offer and the
                        // current trial flag.
                        val offerView = OfferMapper.map(offer, trialState.value)
                        val sheetState = r0.y0_2.f(composer)
                        val reference = billingState.value.reference
                        composer.V(-1896083483)
                        // The effect is keyed on the billing reference and sheetState. It is
                        // passed to u0.d_2.g together with that same reference.
                        val effectChanged = composer.f(reference) or composer.f(sheetState)
                        var effectValue = composer.L()
                        if (effectChanged || effectValue === empty) {
                            effectValue = SheetEffect(reference, sheetState, null)
                            composer.f0(effectValue)
                        }
                        composer.s()
                        u0.d_2.g(effectValue as J6.d_2<Any?, Any?, Any?>, reference, composer)
                        composer.V(-1896076198)
                        // The sheet's dismiss action is rebuilt when any of six inputs reports a
                        // change. It captures further holders such as keyState and offerState that
                        // are not checked.
                        val sheetDismissChanged = composer.f(billingState) or composer.h(scope) or composer.f(sheetState) or
                            composer.h(tracker) or composer.f(checkoutState) or composer.h(viewModel)
                        var sheetDismissValue = composer.L()
                        if (sheetDismissChanged || sheetDismissValue === empty) {
                            sheetDismissValue = SheetDismiss(
                                scope, billingState, sheetState, tracker, keyState, offerState, inviteState,
                                progressState, rewardState, linkState, checkoutState, viewModel
                            )
                            composer.f0(sheetDismissValue)
                        }
                        composer.s()
                        val containerColor = Palette.surface()
                        r0.y0_2.a(
                            sheetDismissValue as () -> Unit,
                            null,
                            sheetState,
                            0.0f,
                            null,
                            containerColor,
                            0L,
                            0.0f,
                            0L,
                            null,
                            null,
                            null,
                            C0.k.b(
                                -666394869,
                                SheetContent(
                                    offerView, billingState, tracker, checkoutState, scope, viewModel, offer, tabState,
                                    keyState, offerState, inviteState, progressState, rewardState, linkState,
                                    panelState, pendingRoute, splashState, sheetAllowed, warningState, toastState,
                                    backStack, routeState, navigator
                                ),
                                composer
                            ),
                            composer,
                            0
                        )
                    }
                }
                composer.s()
                // Confirmation dialog once the payment is confirmed
                composer.V(822368613)
                val overlayShown = overlayVisible.value
                // This tests the opposite status() result to the offer sheet. For any one status
                // value, only one of the sheet and this dialog qualifies.
                if (!overlayShown && billingState.value.status() == BillingStatus.PAID_CONFIRMED) {
                    val containerColor = Palette.surface()
                    composer.V(822371871)
                    val paidChanged = composer.f(billingState) or composer.f(tabState) or composer.f(lastTabState) or
                        composer.h(tracker)
                    var paidDismissValue = composer.L()
                    if (paidChanged || paidDismissValue === empty) {
                        // The dismiss action and the confirm button get the same holders. Only
                        // their order and the trailing 0 and 1 differ.
                        paidDismissValue = PaidDismiss(tracker, billingState, tabState, purchaseState, lastTabState, offerState, inviteState, 0)
                        composer.f0(paidDismissValue)
                    }
                    composer.s()
                    // The confirm button is passed through C0.k.b with its own key and is not
                    // cached by a change check.
                    val confirmButton = C0.k.b(
                        1461719608,
                        PaidConfirmButton(billingState, tabState, lastTabState, tracker, purchaseState, offerState, inviteState, 1),
                        composer
                    )
                    r0.W_2.a(
                        paidDismissValue as () -> Unit,
                        confirmButton,
                        null,
                        null,
                        RootScreenSingletons.paidIcon,
                        C0.k.b(
                            630057661,
                            PaidDialogBody(
                                billingState, tabState, lastTabState, tracker, pendingRoute, context,
                                purchaseState, offerState, inviteState, backStack, routeState
                            ),
                            composer
                        ),
                        null,
                        containerColor,
                        0L,
                        0L,
                        0L,
                        0.0f,
                        null,
                        composer,
                        1769520,
                        16028
                    )
                }
                composer.s()
                // While the blocking overlay is visible, everything up to the closing s() is
                // skipped. That covers the task banner, panel, dialogs, announcement, blocked
                // screen and gate dialog.
                if (!overlayVisible.value) {
                    composer.V(822475183)
                    val tasks = taskState.value
                    val rootRoute = RootScreens.currentRoute(routeState)
                    // The task banner shows only for active tasks on the home and secondary routes
                    val showTaskBanner = tasks.visible && tasks.phase != TaskPhase.IDLE && !suppressBanner &&
                        w6.k.C(arrayOf<RootRoute>(HomeRoute, SecondaryRoute)).contains(rootRoute)
                    if (showTaskBanner) {
                        val bannerState = taskState.value
                        composer.V(822487850)
                        val firstChanged = composer.h(taskController)
                        var firstValue = composer.L()
                        if (firstChanged || firstValue === empty) {
                            // The three task controller references use the keys 23, 24 and 25.
                            // Each is cached separately and rebuilt when taskController reports a
                            // change.
                            firstValue = BoundReference(23, taskController)
                            composer.f0(firstValue)
                        }
                        composer.s()
                        composer.V(822490154)
                        val navChanged = composer.f(pendingRoute)
                        var navValue = composer.L()
                        if (navChanged || navValue === empty) {
                            // Keyed on pendingRoute only, although backStack and routeState are
                            // captured too.
                            navValue = NavReference(backStack, pendingRoute, routeState)
                            composer.f0(navValue)
                        }
                        composer.s()
                        composer.V(822492458)
                        val secondChanged = composer.h(taskController)
                        var secondValue = composer.L()
                        if (secondChanged || secondValue === empty) {
                            secondValue = BoundReference(24, taskController)
                            composer.f0(secondValue)
                        }
                        composer.s()
                        composer.V(822494828)
                        val thirdChanged = composer.h(taskController)
                        var thirdValue = composer.L()
                        if (thirdChanged || thirdValue === empty) {
                            thirdValue = BoundReference(25, taskController)
                            composer.f0(thirdValue)
                        }
                        composer.s()
                        composer.V(822498013)
                        val closeChanged = composer.f(taskState) or composer.h(taskController) or composer.f(tabState)
                        var closeValue = composer.L()
                        if (closeChanged || closeValue === empty) {
                            // The close action is rebuilt when taskState, taskController or
                            // tabState reports a change.
                            closeValue = ScopedAction(taskController, taskState, tabState, 17)
                            composer.f0(closeValue)
                        }
                        composer.s()
                        TaskBanner.show(
                            bannerState,
                            firstValue as () -> Unit,
                            navValue as () -> Unit,
                            secondValue as () -> Unit,
                            thirdValue as () -> Unit,
                            closeValue as () -> Unit,
                            composer,
                            0
                        )
                    }
                    composer.s()
                    A.s_2.s(errorState.value)
                    composer.V(822527625)
                    composer.s()
                    composer.V(822594720)
                    // The panel sheet is emitted only when the constructor flag panelEnabled is
                    // true. A false value skips its callbacks as well.
                    if (panelEnabled) {
                        composer.V(822600263)
                        // The confirm action is rebuilt when any of eight inputs reports a change.
                        // It captures sixteen holders and objects in total.
                        val panelConfirmChanged = composer.f(sheetAllowed) or composer.h(taskController) or
                            composer.f(panelState) or composer.f(checkoutState) or composer.h(scope) or
                            composer.h(viewModel) or composer.f(lastTabState) or composer.f(tabState)
                        var panelConfirmValue = composer.L()
                        if (panelConfirmChanged || panelConfirmValue === empty) {
                            panelConfirmValue = PanelConfirm(
                                taskController, scope, sheetAllowed, errorState, inviteState, offerState, keyState,
                                panelState, linkState, progressState, rewardState, checkoutState, viewModel,
                                routeState, lastTabState, tabState
                            )
                            composer.f0(panelConfirmValue)
                        }
                        composer.s()
                        composer.V(822610823)
                        val panelHandlerChanged = composer.f(tabState) or composer.h(viewModel)
                        var panelHandlerValue = composer.L()
                        if (panelHandlerChanged || panelHandlerValue === empty) {
                            // Keyed on tabState and viewModel. purchaseState and deviceState are
                            // captured without being checked.
                            panelHandlerValue = PanelHandler(viewModel, purchaseState, tabState, deviceState, 0)
                            composer.f0(panelHandlerValue)
                        }
                        composer.s()
                        PanelSheet.show(
                            viewModel.panelModel,
                            panelConfirmValue as () -> Unit,
                            panelHandlerValue as J6.b_2<Any?, Any?>,
                            null,
                            composer,
                            0
                        )
                    }
                    composer.s()
                    // The dialog state is read through u0.d_2.z on viewModel.dialogs().state, then
                    // cast to DialogState. A value of another type throws ClassCastException.
                    val dialogState = u0.d_2.z(viewModel.dialogs().state, composer).value as DialogState
                    // viewModel.dialogs() is called once for each of the three dialog callbacks.
                    // Each result is keyed separately, so a new instance from any call rebuilds
                    // only that callback.
                    val dialogs = viewModel.dialogs()
                    composer.V(822632216)
                    val firstDialogChanged = composer.h(dialogs)
                    var firstDialogValue = composer.L()
                    if (firstDialogChanged || firstDialogValue === empty) {
                        firstDialogValue = BoundReference(dialogs, 27)
                        composer.f0(firstDialogValue)
                    }
                    composer.s()
                    val secondDialogs = viewModel.dialogs()
                    composer.V(822634904)
                    val secondDialogChanged = composer.h(secondDialogs)
                    var secondDialogValue = composer.L()
                    if (secondDialogChanged || secondDialogValue === empty) {
                        secondDialogValue = BoundReference(secondDialogs, 28)
                        composer.f0(secondDialogValue)
                    }
                    composer.s()
                    val thirdDialogs = viewModel.dialogs()
                    composer.V(822637592)
                    val thirdDialogChanged = composer.h(thirdDialogs)
                    var thirdDialogValue = composer.L()
                    if (thirdDialogChanged || thirdDialogValue === empty) {
                        thirdDialogValue = BoundReference(thirdDialogs, 29)
                        composer.f0(thirdDialogValue)
                    }
                    composer.s()
                    DialogHost.show(
                        dialogState,
                        firstDialogValue as () -> Unit,
                        secondDialogValue as () -> Unit,
                        thirdDialogValue as () -> Unit,
                        composer,
                        0
                    )
                    composer.V(822641630)
                    val announcement = this.announcement
                    // With no announcement, nothing is shown here. A non-null announcement also
                    // stops any gate dialog below from showing.
                    if (announcement != null) {
                        val content = announcement.content
                        composer.V(-1895573539)
                        // The acknowledge action is rebuilt when viewModel, announcement or
                        // tabState reports a change.
                        val acknowledgeChanged = composer.h(viewModel) or composer.h(announcement) or composer.f(tabState)
                        var acknowledgeValue = composer.L()
                        if (acknowledgeChanged || acknowledgeValue === empty) {
                            acknowledgeValue = ScopedAction(viewModel, announcement, tabState, 18)
                            composer.f0(acknowledgeValue)
                        }
                        composer.s()
                        composer.V(-1895563524)
                        val closeChanged = composer.h(viewModel) or composer.h(announcement)
                        var closeValue = composer.L()
                        if (closeChanged || closeValue === empty) {
                            // The close action is keyed on viewModel and the announcement only.
                            closeValue = PairCallback(viewModel, 1, announcement)
                            composer.f0(closeValue)
                        }
                        composer.s()
                        AnnouncementDialog.show(content, acknowledgeValue as () -> Unit, closeValue as () -> Unit, composer, 0)
                    }
                    composer.s()
                    // A blocked instance shows the blocked screen instead of any gate dialog,
                    // passing blockedMessage and the shared onDismiss.
                    if (isBlocked) {
                        composer.V(-267313177)
                        composer.V(822665251)
                        val retryChanged = composer.h(sessionController)
                        var retryValue = composer.L()
                        if (retryChanged || retryValue === empty) {
                            retryValue = ModelReference(0, sessionController)
                            composer.f0(retryValue)
                        }
                        composer.s()
                        RootScreens.blocked(blockedMessage, retryValue as () -> Unit, onDismiss, composer, 0)
                        composer.s()
                    } else {
                        composer.V(-267009997)
                        // In this branch the gate is never in FORCE mode, because such a gate
                        // takes the first branch of invoke.
                        var visibleGate = gate
                        // The gate is dropped whenever an announcement is present, so an
                        // announcement takes precedence over a non-forced gate.
                        if (visibleGate != null && announcement == null) {
                            val current = taskState.value
                            // Non-forced gates wait while a task is busy
                            val busy = when (current.phase.ordinal) {
                                1, 4 -> true
                                2, 3, 5, 6, 7 -> current.visible
                                else -> false
                            }
                            if (visibleGate.mode != GateMode.FORCE && busy) {
                                visibleGate = null
                            }
                        } else {
                            visibleGate = null
                        }
                        if (visibleGate != null) {
                            composer.V(-1895532575)
                            val actionChanged = composer.f(onGateAction) or composer.h(visibleGate)
                            var actionValue = composer.L()
                            if (actionChanged || actionValue === empty) {
                                // Same inputs as the forced path, but GateCallback gets 1 instead
                                // of 0 as its last argument.
                                actionValue = GateCallback(onGateAction, visibleGate, 1)
                                composer.f0(actionValue)
                            }
                            composer.s()
                            composer.V(822689406)
                            val onLater: (() -> Unit)?
                            if (visibleGate.mode == GateMode.OPTIONAL) {
                                composer.V(-1895527782)
                                val laterChanged = composer.f(skippedGates) or composer.h(visibleGate)
                                var laterValue = composer.L()
                                if (laterChanged || laterValue === empty) {
                                    laterValue = PairCallback(visibleGate, 2, skippedGates)
                                    composer.f0(laterValue)
                                }
                                onLater = laterValue as () -> Unit
                                composer.s()
                            } else {
                                onLater = null
                            }
                            composer.s()
                            composer.V(-1895521118)
                            val retryChanged = composer.h(sessionController)
                            var retryValue = composer.L()
                            if (retryChanged || retryValue === empty) {
                                // Unlike the forced path, retry here is a ModelReference with 1
                                // rather than a named reference to retry. It is keyed on
                                // sessionController in the same way.
                                retryValue = ModelReference(1, sessionController)
                                composer.f0(retryValue)
                            }
                            composer.s()
                            val onRetry = retryValue as () -> Unit
                            val gateText = gateTextFor.invoke(visibleGate)
                            GateDialog.show(visibleGate, actionValue as () -> Unit, onLater, onRetry, onDismiss, gateText, composer, 0)
                        }
                        composer.s()
                    }
                }
                composer.s()
            }
            composer.V(822707522)
            // The blocking overlay is drawn after both branches, so it can appear together with a
            // forced gate dialog. Its close action is rebuilt when overlayVisible reports a
            // change.
            if (overlayVisible.value) {
                composer.V(822709797)
                val overlayChanged = composer.f(overlayVisible)
                var overlayCloseValue = composer.L()
                if (overlayChanged || overlayCloseValue === empty) {
                    overlayCloseValue = StateCallback(overlayVisible, 3)
                    composer.f0(overlayCloseValue)
                }
                composer.s()
                BlockingOverlay.show(overlayCloseValue as () -> Unit, null, composer, 0)
            }
            composer.s()
            // The toast host runs on every full pass, with the current toast or null.
            ToastHost.show(toastState.value, composer, 0)
        }
        return Unit
    }
}
