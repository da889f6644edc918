/*
 * Purposes for an emailed code, each with its wire string.
 */
package com.elteto.core.auth

enum class EmailCodePurpose(val wireValue: String) {
    LOGIN("login"),
    LINK("link"),
    DELETE_ACCOUNT("delete_account"),
}
