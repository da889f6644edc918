package com.elteto.app

/** A message on the invite-code screen: shown as given, looked up by key, or picked by language. */
internal sealed interface ReferralBindMessage {
    data class Raw(val value: String) : ReferralBindMessage

    data class Key(val value: String) : ReferralBindMessage

    data class Localized(
        val english: String,
        val arabic: String,
        val chinese: String,
        val persian: String,
        val turkish: String,
    ) : ReferralBindMessage
}
