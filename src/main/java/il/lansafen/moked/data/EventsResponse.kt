/*
 * Wraps a list of Event values, which defaults to empty when not given.
 */
package il.lansafen.moked.data

data class EventsResponse(val events: List<Event> = emptyList())
