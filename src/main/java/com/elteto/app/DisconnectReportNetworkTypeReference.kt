/*
 * Binds a single coordinator into a Function0 that, each time it is invoked, asks that coordinator
 * for currentDisconnectNetworkType() and returns the result.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectNetworkType

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * FunctionReferenceImpl receives arity 0, the bound coordinator, its class, the method name and
 * the JVM descriptor with its return type.
 */
private class DisconnectReportNetworkTypeReference(
    private val coordinator: ConnectionSessionCoordinator,
) : FunctionReferenceImpl(
    0,
    coordinator,
    ConnectionSessionCoordinator::class.java,
    "currentDisconnectNetworkType",
    "currentDisconnectNetworkType()Lcom/elteto/core/model/DisconnectNetworkType;",
    0
),
    Function0<DisconnectNetworkType> {
    override fun invoke(): DisconnectNetworkType {
        return coordinator.currentDisconnectNetworkType()
    }

}
