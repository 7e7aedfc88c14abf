/*
 * Long-offset ISO box record that also keeps the header size separately.
 */
package app.floating2

data class IsoFileBox(val type: String, val start: Long, val headerSize: Long, val contentStart: Long, val end: Long)
