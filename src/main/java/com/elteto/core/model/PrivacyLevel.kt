/*
 * Three privacy grades that PrivacyCheckResult.overallLevel picks from by the number of passed
 * checks.
 */
package com.elteto.core.model

enum class PrivacyLevel { PROTECTED, PARTIAL, EXPOSED }
