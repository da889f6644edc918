/*
 * Declares an empty interface, with no members, in the network package.
 */
package com.elteto.core.network

interface EltetoApi
