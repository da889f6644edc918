/*
 * Builds a request with ProtocolNormalizer, awaits the dispatcher's result, and turns it into
 * changes to owner.stateFlow and owner.pendingRequest. A success applies the returned node and
 * picks the page from DedicatedController.stepFor. A failure maps its FeedbackType to a page and
 * notice, or hands it to reportError.
 */
package app.session2

import app.billing.ApiFailure
import app.billing.ApiSuccess
import app.billing.ProtocolNormalizer
import app.model.DedicatedNode
import app.model.FeedbackType
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Sends the request for [code], [region] and [locale] through the dispatcher and moves the screen state
 * according to the outcome.
 */
private suspend fun ResultStateUpdater(owner: DedicatedController, code: String, region: String, locale: String) {
    when (val outcome = owner.dispatcher.fetchResult(ProtocolNormalizer(owner.dispatcher, code, region, locale))) {
        is ApiSuccess -> {
            // The success value is cast to DedicatedNode, so a value of any other type throws
            // ClassCastException here.
            val node = outcome.value as DedicatedNode
            owner.pendingRequest = null
            owner.applyStatus(node)
            owner.stateFlow.update { it.copy(page = DedicatedController.stepFor(node)) }
            owner.ensureJob()
        }

        is ApiFailure -> {
            val error = outcome.error
            // Only a network error keeps the pending request.
            if (error != FeedbackType.NETWORK) owner.pendingRequest = null
            // Branches follow each constant's declaration position, so reordering the FeedbackType
            // constants changes which branch an error takes.
            when (error.ordinal) {
                1 -> owner.stateFlow.update {
                    it.copy(page = ImportNode.INTRO, selection = null, notice = null)
                }
                2 -> owner.stateFlow.update {
                    it.copy(page = ImportNode.REGIONS, notEntitled = true, notice = Notice.PROMO_ENDED)
                }
                3 -> {
                    owner.stateFlow.update { it.copy(notice = Notice.QUOTA_EXCEEDED) }
                    // The refresh is launched in owner.scope, so this function returns without
                    // waiting for it.
                    owner.scope.launch { owner.refreshAccount() }
                }
                4 -> owner.stateFlow.update {
                    it.copy(page = ImportNode.REGIONS, notice = Notice.REGION_UNAVAILABLE)
                }
                else -> owner.reportError(error)
            }
        }
    }
}
