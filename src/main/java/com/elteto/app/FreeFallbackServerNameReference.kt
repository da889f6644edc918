/*
 * Turns a coordinator's freeFallbackServerName into a one-argument String-to-String function bound
 * to that coordinator.
 */
package com.elteto.app

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the descriptor taking and returning String must match invoke's single parameter.
 */
private class FreeFallbackServerNameReference(
    private val coordinator: ConnectionSessionCoordinator,
) : FunctionReferenceImpl(
    1,
    coordinator,
    ConnectionSessionCoordinator::class.java,
    "freeFallbackServerName",
    "freeFallbackServerName(Ljava/lang/String;)Ljava/lang/String;",
    0
),
    Function1<String, String> {
    override fun invoke(p1: String): String {
        return coordinator.freeFallbackServerName(p1)
    }

}
