/*
 * Searches a fragment's modifier node chain for a FocusTargetNode, walking the chain from its head
 * and going depth first into the delegates of nodes that carry kind bit 8. createNodeInfo takes
 * the first such node and wraps it in NodeInfo with this fragment as the layer. findFocusNode
 * takes the first one whose isFocusable is true and may return null. Both use the same loop, and
 * the chain walk stops early once a node's aggregateChildKindSet lacks the bit.
 */
package app.main

import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.Modifier
import app.ui.node.DelegatingNode
import app.ui.node.FocusTargetNode
import app.ui.node.FragmentNode
import app.ui.node.pop
import app.ui.nodeinfo.NodeInfo

fun FragmentNode.createNodeInfo(
    includeInLayerImpl: Boolean
): NodeInfo {
    val head: Modifier.Node = nodes.head
    var current: Modifier.Node? = head
    var found: Modifier.Node? = null
    // Kind bit 8 marks the nodes this search looks for.
    if ((head.aggregateChildKindSet and 8) != 0) {
        search@ while (current != null) {
            if ((current.kindSet and 8) != 0) {
                var candidate: Modifier.Node? = current
                // Created lazily, only when a node has two or more matching delegates, so the
                // single-delegate path allocates nothing.
                var stack: MutableVector<Modifier.Node>? = null
                while (candidate != null) {
                    if (candidate is FocusTargetNode) {
                        found = candidate
                        break@search
                    }
                    if ((candidate.kindSet and 8) != 0 && candidate is DelegatingNode) {
                        var delegate = candidate.delegate
                        var count = 0
                        while (delegate != null) {
                            if ((delegate.kindSet and 8) != 0) {
                                // The first matching delegate becomes the next candidate. From the
                                // second match on, that first delegate and each later match are
                                // pushed and the candidate is cleared. Example: delegates A
                                // (match), B (no), C (match) leave the stack as [A, C], so C is
                                // visited before A.
                                count++
                                if (count == 1) {
                                    candidate = delegate
                                } else {
                                    if (stack == null) {
                                        stack = mutableVectorOf()
                                    }
                                    if (candidate != null) {
                                        stack.add(candidate)
                                        candidate = null
                                    }
                                    stack.add(delegate)
                                }
                            }
                            delegate = delegate.child
                        }
                        // A single matching delegate is visited directly without the stack.
                        if (count == 1) {
                            continue
                        }
                    }
                    // Reached when a node has no matching delegate, has two or more, or cannot
                    // delegate; the next node to visit is taken from the stack.
                    candidate = stack.pop()
                }
            }
            if ((current.aggregateChildKindSet and 8) == 0) {
                break
            }
            current = current.child
        }
    }
    // Throws if no FocusTargetNode was found or owner is null, so callers must only use this on a
    // fragment that holds a focus target.
    val focusNode = found!! as FocusTargetNode
    return NodeInfo(
        node = focusNode.node,
        includeInLayerImpl = includeInLayerImpl,
        layer = this,
        owner = owner!!
    )
}

fun FragmentNode.findFocusNode(): FocusTargetNode? {
    val head: Modifier.Node = nodes.head
    var current: Modifier.Node? = head
    var found: Modifier.Node? = null
    // Kind bit 8 marks the nodes this search looks for.
    if ((head.aggregateChildKindSet and 8) != 0) {
        search@ while (current != null) {
            if ((current.kindSet and 8) != 0) {
                var candidate: Modifier.Node? = current
                var stack: MutableVector<Modifier.Node>? = null
                while (candidate != null) {
                    if (candidate is FocusTargetNode) {
                        // Unlike createNodeInfo, a target that is not focusable is skipped and the
                        // search continues from the stack. A non-focusable target early in the
                        // chain therefore does not hide a focusable one later.
                        if (candidate.isFocusable()) {
                            found = candidate
                            break@search
                        }
                    } else if ((candidate.kindSet and 8) != 0 && candidate is DelegatingNode) {
                        var delegate = candidate.delegate
                        var count = 0
                        while (delegate != null) {
                            if ((delegate.kindSet and 8) != 0) {
                                count++
                                if (count == 1) {
                                    candidate = delegate
                                } else {
                                    if (stack == null) {
                                        stack = mutableVectorOf()
                                    }
                                    if (candidate != null) {
                                        stack.add(candidate)
                                        candidate = null
                                    }
                                    stack.add(delegate)
                                }
                            }
                            delegate = delegate.child
                        }
                        // A single matching delegate is visited directly without the stack.
                        if (count == 1) {
                            continue
                        }
                    }
                    candidate = stack.pop()
                }
            }
            if ((current.aggregateChildKindSet and 8) == 0) {
                break
            }
            current = current.child
        }
    }
    // Null when no focusable target exists or the head's aggregate set lacks the bit.
    return found as FocusTargetNode?
}
