/*
 * Enumerates eight failure codes, each named by a letter and digit.
 */
package com.elteto.feature.bootstrap

enum class BootstrapFailureCode {
    N1,
    N2,
    N3,
    N4,

    S1,
    S2,
    A1,
    T1,
}
