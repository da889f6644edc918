/*
 * Lists the three outcomes for an independent node observation: delivered, discarded or staged.
 */
package com.elteto.core.data

enum class IndependentNodeObservationOutcome {
    DELIVERED,
    DISCARDED,
    STAGED
}
