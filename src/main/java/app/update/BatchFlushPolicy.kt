/*
 * An abstract reflection policy: subclasses decide which classes are supported and supply, for
 * each class, a list of names, a constructor and an accessor method for a given field. The
 * companion helper classifies a failed flush response. Below 400 it logs and returns false. On a
 * 413 with room to shrink, it halves the shared BatchLimits and returns false. Otherwise it asks
 * the callback whether the status code is retriable. It returns true only when none of these cases
 * applies.
 */
package app.update

import app.batch.BatchLimits
import app.core.FlushResponse
import app.core.Logger
import app.functions.Callback
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.math.min

abstract class BatchFlushPolicy {

    abstract fun isSupportedType(cls: Class<*>): Boolean

    abstract fun listNames(cls: Class<*>): Array<String>

    abstract fun findConstructor(cls: Class<*>): Constructor<*>

    abstract fun findAccessor(cls: Class<*>, field: Field): Method

    companion object {
        fun shouldRetryFlush(
            res: FlushResponse,
            batchLimits: BatchLimits,
            batchSize: Int,
            logger: Logger,
            isRetriableStatusCode: Callback
        ): Boolean {
            val code = res.code
            // Status codes under 400 take the same retry-soon path as a retriable code and leave
            // the limits untouched.
            if (code < 400) {
                logger.log("Flushing failed with ${code}, let's try again soon.")
                return false
            }

            // on 413 (payload too large) shrink the batch limits so the next flush sends less
            if (code == 413 && batchSize > 1 && batchLimits.maxBatchSize > 1) {
                // The shrink starts from the smaller of the current limit and the batch actually
                // sent; with maxBatchSize 100 and batchSize 30 the new limit is 15.
                var newLimit = min(batchLimits.maxBatchSize, batchSize) / 2
                if (newLimit < 1) {
                    newLimit = 1
                }
                batchLimits.maxBatchSize = newLimit
                // The queue limit is halved and then kept between 1 and the new batch limit, so
                // maxQueueSize 50 with limit 15 becomes 15.
                var newQueueSize = batchLimits.maxQueueSize / 2
                if (newQueueSize > newLimit) {
                    newQueueSize = newLimit
                }
                if (newQueueSize < 1) {
                    newQueueSize = 1
                }
                batchLimits.maxQueueSize = newQueueSize

                logger.log("Flushing failed with ${code}, let's try again with a smaller batch.")
                return false
            }

            // retry later if the status code is retriable
            val isRetriableStatusCode = isRetriableStatusCode.invoke(code) as Boolean
            if (isRetriableStatusCode) {
                logger.log("Flushing failed with ${code}, let's try again soon.")
                return false
            }

            // True is reached only for codes of 400 or more that neither shrink the batch nor pass
            // the retriable check.
            return true
        }
    }
}
