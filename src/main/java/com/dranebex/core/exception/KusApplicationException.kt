/*
 * A plain exception that carries only a caller-supplied message, with no cause.
 */
package com.dranebex.core.exception

class KusApplicationException(message: String) : Exception(message)
