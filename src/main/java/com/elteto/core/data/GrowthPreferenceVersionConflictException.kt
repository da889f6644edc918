/*
 * Signals a preference version conflict, with the same message text that
 * isPreferenceVersionConflict compares backend error codes against.
 */
package com.elteto.core.data

class GrowthPreferenceVersionConflictException : IllegalStateException("PREFERENCE_VERSION_CONFLICT")
