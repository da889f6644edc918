/*
 * Marks an empty server list response as an IOException, internal to this module.
 */
package com.elteto.core.data

import java.io.IOException

internal class EmptyServerListException : IOException("Server list response contained no servers")
