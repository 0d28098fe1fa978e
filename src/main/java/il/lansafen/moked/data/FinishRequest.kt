/*
 * Holds a single required device id and has no optional fields.
 */
package il.lansafen.moked.data

data class FinishRequest(val device_id: String)
