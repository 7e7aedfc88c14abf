/*
 * Video and audio codec names plus duration in milliseconds, each nullable.
 */
package app.floating2

data class StreamInfo(val videoCodec: String?, val audioCodec: String?, val durationMs: Long?)
