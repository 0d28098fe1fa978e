/*
 * Wraps a list of Group values, which defaults to empty when not given.
 */
package il.lansafen.moked.data

data class GroupsResponse(val groups: List<Group> = emptyList())
