/*
 * Server reply listing characteristics; empty when the field is absent.
 */
package il.lansafen.moked.data

data class CharacteristicsResponse(val characteristics: List<Characteristic> = emptyList())
