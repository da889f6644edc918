package com.elteto.core.storage

/**
 * Environment used to scope storage names; non-production names get a suffix.
 */
enum class StorageEnvironment {
    /**
     * PRODUCTION keeps base names unchanged; only TEST names get a suffix.
     */
    PRODUCTION,
    TEST,
}
