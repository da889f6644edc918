/*
 * Implements one function object whose kind field picks between two Compose jobs. Kind 0 fills a
 * LazyListScope with an optional header, a section item, an empty placeholder and keyed rows. Any
 * other kind registers a lifecycle observer inside a DisposableEffect and returns its handle. The
 * two secondary constructors fix the kind and place their arguments into shared generic slots that
 * invoke casts back.
 */
package app.session2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.lifecycle.LifecycleOwner
import app.common.LifecycleDisposeHandle
import app.lists.ListItemKey
import u0.V_2

/**
 * Shared lambda body for the Home blocks: kind 0 fills the LazyColumn,
 * kind 1 is the DisposableEffect that registers a lifecycle observer.
 */
class HomeBlocksLambda private constructor(
    val kind: Int,
    val ownerOrState: Any?,
    val subject: Any?,
    val handler: Any?,
    val firstState: V_2,
    val secondState: V_2,
) : (Any?) -> Any? {

    /**
     * Lifecycle form: the owner goes into ownerOrState, the enabled flag into subject and the
     * callbacks into handler.
     */
    constructor(
        owner: LifecycleOwner,
        enabled: Boolean?,
        callbacks: HomeLifecycleCallbacks,
        firstState: V_2,
        secondState: V_2,
    ) : this(1, owner, enabled, callbacks, firstState, secondState)

    /**
     * List form: the slot mapping is shuffled, so extraState goes into ownerOrState, headerState
     * into firstState and listState into secondState; invoke relies on exactly this order.
     */
    constructor(
        headerState: V_2,
        actions: HomeBlockActions,
        onAction: () -> Unit,
        listState: V_2,
        extraState: V_2,
    ) : this(0, extraState, actions, onAction, headerState, listState)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        // Only kind 0 builds list content; every other value falls through to the lifecycle
        // branch.
        when (kind) {
            0 -> {
                val scope = arg as LazyListScope
                val header = firstState.value as HomeHeaderItem?
                val actions = subject as HomeBlockActions
                // A null header state emits no header item, and the section becomes the first
                // item.
                if (header != null) {
                    val headerContent = HomeItemContent(header, 3, actions)
                    // The integer is the Compose group key for this lambda, so each call site
                    // keeps its own distinct key.
                    scope.item(
                        content = composableLambdaInstance(2126518244, true, headerContent)
                            as @Composable LazyItemScope.() -> Unit
                    )
                }
                // In the list form this slot holds extraState, not a lifecycle owner.
                val state = ownerOrState as V_2
                val onAction = handler as () -> Unit
                val listState = secondState
                val section = HomeSectionContent(onAction, actions, listState, state, 1)
                scope.item(
                    content = composableLambdaInstance(-1418226873, true, section)
                        as @Composable LazyItemScope.() -> Unit
                )
                // The placeholder is added when the list is empty; the rows call that follows then
                // adds zero rows.
                if ((listState.value as List<*>).isEmpty()) {
                    scope.item(content = HomeBlockSingletons.emptyListItem)
                }
                val items = listState.value as List<*>
                val keySelector = HomeListKey(19)
                val size = items.size
                // Keys, content types and row content all receive the same list instance, so index
                // lookups agree.
                val itemKey = ListItemKey(keySelector, 20, items)
                val itemType = ListItemContentType(0, items)
                val row = HomeListItemContent(items, actions, 0)
                // For a three-element list this adds rows for indices 0 to 2 after the header and
                // section.
                scope.items(
                    size,
                    itemKey,
                    itemType,
                    composableLambdaInstance(-632812321, true, row)
                        as @Composable LazyItemScope.(Int) -> Unit
                )
                return Unit
            }
            else -> {
                // A wrong argument type throws ClassCastException here.
                arg as DisposableEffectScope
                val callbacks = handler as HomeLifecycleCallbacks
                val enabled = subject as Boolean?
                val observer = HomeLifecycleObserver(enabled, callbacks, firstState, secondState, 0)
                val owner = ownerOrState as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                // DisposableEffect calls this handle's dispose when the effect leaves composition
                // or its keys change.
                return LifecycleDisposeHandle(owner, 9, observer)
            }
        }
    }
}
