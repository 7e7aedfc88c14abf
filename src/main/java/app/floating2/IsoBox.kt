/*
 * Records one ISO box's type and its Int byte offsets: start, content start and end.
 */
package app.floating2

data class IsoBox(val type: String, val start: Int, val contentStart: Int, val end: Int)
