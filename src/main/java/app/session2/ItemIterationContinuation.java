/*
 * Saved state for a suspended TunnelController.detachOtherNodes run: the current item, iterator
 * and key are kept in these fields between suspensions.
 */
package app.session2;

import java.util.Iterator;

/** Continuation of {@code TunnelController.detachOtherNodes}; keeps the iteration state across suspensions. */
public final class ItemIterationContinuation extends B6.ContinuationImpl {
    public final TunnelController owner;
    public ActiveBackendConnection item;
    public TunnelController viewModel;
    public Iterator iterator;
    public int stateFlags;
    public Object result;
    public String key;

    public ItemIterationContinuation(TunnelController owner, B6.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object resumed) {
        this.result = resumed;
        // Sets the sign bit of stateFlags before re-entering detachOtherNodes. Every ordinary
        // argument is passed as null, so what the method needs on resumption must come from this
        // object's fields.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.detachOtherNodes(null, null, this);
    }
}
