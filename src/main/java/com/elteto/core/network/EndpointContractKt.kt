@file:JvmName("EndpointContractKt")

package com.elteto.core.network

// Tokens are only compared when neither snapshot carries an authority id
fun RequestSessionSnapshot.isSameAuthorityGeneration(other: RequestSessionSnapshot): Boolean =
    type == other.type &&
        authGeneration == other.authGeneration &&
        authorityId == other.authorityId &&
        (authorityId != null || token == other.token)
