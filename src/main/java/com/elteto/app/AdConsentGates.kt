package com.elteto.app

import android.content.Context

/**
 * Always returns the shared NoAdConsentGate, whatever the context.
 */
fun createAdConsentGate(context: Context): AdConsentGate = NoAdConsentGate
