/*
 * One named characteristic with an id and optional color.
 */
package il.lansafen.moked.data

data class Characteristic(val id: String, val name: String, val color: String? = null)
