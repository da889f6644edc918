package com.elteto.app

/**
 * Build-capability flag for Auto Select.
 */
internal object AutoSelectBuildPolicy {
    /**
     * Being const, this value is inlined wherever it is read.
     */
    const val declaresCapability = true
}
