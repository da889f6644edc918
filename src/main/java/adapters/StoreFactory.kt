/*
 * Casts six untyped arguments into a k0_2 store.
 */
package adapters

import X5.E_2
import X5.I_2
import X5.k0_2
import java.util.concurrent.ExecutorService

class StoreFactory : (Any?, Any?, Any?, Any?, Any?, Any?) -> Any? {
    /**
     * Handler is passed to k0_2 before extras, and a null storage becomes a new p_2.
     */
    override fun invoke(config: Any?, api: Any?, executor: Any?, storage: Any?, extras: Any?, handler: Any?): Any =
        k0_2(config as m_2, api as E_2, executor as ExecutorService, storage as I_2? ?: p_2(), handler as f_2?, extras as d_2?)
}
