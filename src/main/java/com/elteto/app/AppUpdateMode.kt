/*
 * Names the two update modes, OPTIONAL and FORCE.
 */
package com.elteto.app

enum class AppUpdateMode { OPTIONAL, FORCE }
