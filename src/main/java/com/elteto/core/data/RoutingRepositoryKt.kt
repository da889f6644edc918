/*
 * Holds private routing constants: a log tag and a debug fault reason.
 */
@file:JvmName("RoutingRepositoryKt")

package com.elteto.core.data

private const val TAG = "EltetoRouting"

private const val DEBUG_FAULT_REASON = "debug_routing_templates_fault"
