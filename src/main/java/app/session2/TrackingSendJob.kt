/*
 * Serializes a ReactivationAttempt with OfferUtils.serializeOffer and hands the result to
 * attemptStore.setLanguage.
 */
package app.session2

internal suspend fun trackingSendJob(store: AuthContext, item: ReactivationAttempt): Unit {
    store.attemptStore.setLanguage(OfferUtils.serializeOffer(item))
}
