package app.dash

import app.floating2.DashManifest
import app.floating2.DashReference
import app.floating2.DashTemplateSegment
import app.floating2.DashTrack
import app.floating2.StreamInfo
import org.w3c.dom.Element
import java.io.File
import java.io.FileNotFoundException
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads a downloaded DASH package: the .mpd in [packageRoot] and the local files its BaseURL,
 * SegmentBase, SegmentList or SegmentTemplate name. The first video representation and the first
 * audio representation are taken.
 */
object DashManifestReader {

    fun read(packageRoot: File): DashManifest {
        val mpd = packageRoot.listFiles()?.filter { it.isFile && it.name.endsWith(".mpd", true) }?.minByOrNull { it.name }
            ?: throw FileNotFoundException("No .mpd manifest in ${packageRoot.path}")
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        val root = mpd.inputStream().use { factory.newDocumentBuilder().parse(it) }.documentElement
        val period = children(root, "Period").firstOrNull() ?: throw IllegalStateException("MPD has no Period: ${mpd.path}")
        val presentation = root.getAttribute("mediaPresentationDuration").ifEmpty { null }
        val periodDuration = period.getAttribute("duration").ifEmpty { null }
        val durationMs = parseDurationMs(periodDuration) ?: parseDurationMs(presentation)
        val base = resolve(resolve("", baseUrl(root)), baseUrl(period))
        var video: DashTrack? = null
        var audio: DashTrack? = null
        for (set in children(period, "AdaptationSet")) {
            for (rep in children(set, "Representation")) {
                val mime = rep.getAttribute("mimeType").ifEmpty { set.getAttribute("mimeType") }
                val kind = mime.substringBefore('/').ifEmpty { set.getAttribute("contentType") }
                if (kind == "video" && video == null) video = track(packageRoot, base, period, set, rep, mime, durationMs)
                if (kind == "audio" && audio == null) audio = track(packageRoot, base, period, set, rep, mime, durationMs)
            }
        }
        if (video == null) throw IllegalStateException("MPD has no video track: ${mpd.path}")
        val info = StreamInfo(video.normalizedCodec, audio?.normalizedCodec, durationMs)
        val total = (video.refs() + (audio?.refs() ?: emptyList())).sumOf { it.byteLength() }
        return DashManifest(packageRoot, video, audio, info, total, presentation, periodDuration, root.getAttribute("minBufferTime").ifEmpty { null })
    }

    fun DashTrack.refs(): List<DashReference> = listOfNotNull(initialization) + mediaReferences

    fun normalizeCodec(codecs: String?): String? {
        val c = codecs?.substringBefore(',')?.trim()?.substringBefore('.')?.lowercase()?.ifEmpty { null } ?: return null
        return when (c) {
            "avc1", "avc3" -> "h264"
            "hvc1", "hev1" -> "hevc"
            "vp8", "vp08" -> "vp8"
            "vp9", "vp09" -> "vp9"
            "av01" -> "av1"
            "mp4a" -> "aac"
            "ac-3" -> "ac3"
            "ec-3" -> "eac3"
            else -> c
        }
    }

    /** ISO 8601 durations as used by MPDs, e.g. PT1H2M3.5S or P1DT2S. */
    fun parseDurationMs(value: String?): Long? {
        val m = Regex("""P(?:(\d+)D)?(?:T(?:(\d+)H)?(?:(\d+)M)?(?:([\d.]+)S)?)?""").matchEntire(value?.trim() ?: return null) ?: return null
        val (d, h, min, s) = m.destructured
        val seconds = (d.toLongOrNull() ?: 0) * 86400.0 + (h.toLongOrNull() ?: 0) * 3600.0 + (min.toLongOrNull() ?: 0) * 60.0 + (s.toDoubleOrNull() ?: 0.0)
        return Math.round(seconds * 1000)
    }

    private fun track(root: File, periodBase: String, period: Element, set: Element, rep: Element, mime: String, durationMs: Long?): DashTrack {
        val base = resolve(resolve(periodBase, baseUrl(set)), baseUrl(rep))
        val codecs = rep.getAttribute("codecs").ifEmpty { set.getAttribute("codecs") }.ifEmpty { null }
        val id = rep.getAttribute("id")
        val bandwidth = rep.getAttribute("bandwidth")
        val levels = listOf(rep, set, period)
        val template = levels.mapNotNull { children(it, "SegmentTemplate").firstOrNull() }
        val list = levels.firstNotNullOfOrNull { children(it, "SegmentList").firstOrNull() }
        val segBase = levels.firstNotNullOfOrNull { children(it, "SegmentBase").firstOrNull() }
        fun attr(name: String) = template.map { it.getAttribute(name) }.firstOrNull { it.isNotEmpty() }
        var init: DashReference? = null
        val media = ArrayList<DashReference>()
        var timescale: String? = null
        if (template.isNotEmpty()) {
            timescale = attr("timescale")
            val scale = timescale?.toLongOrNull() ?: 1L
            fun name(pattern: String, number: Long, time: Long) = Regex("""\$(RepresentationID|Number|Bandwidth|Time)(?:%0(\d+)d)?\$""").replace(pattern) {
                val v = when (it.groupValues[1]) { "RepresentationID" -> id; "Number" -> number.toString(); "Bandwidth" -> bandwidth; else -> time.toString() }
                v.padStart(it.groupValues[2].toIntOrNull() ?: 0, '0')
            }.replace("$$", "$")
            attr("initialization")?.let { init = DashReference(local(root, resolve(base, name(it, 0, 0))), null, null, null) }
            val pattern = attr("media") ?: throw IllegalStateException("SegmentTemplate without media in representation $id")
            val start = attr("startNumber")?.toLongOrNull() ?: 1L
            val segments = ArrayList<Pair<DashTemplateSegment, Long>>()
            val timeline = template.firstNotNullOfOrNull { children(it, "SegmentTimeline").firstOrNull() }
            if (timeline != null) {
                var t = 0L
                var n = start
                for (s in children(timeline, "S")) {
                    s.getAttribute("t").toLongOrNull()?.let { t = it }
                    val d = s.getAttribute("d").toLong()
                    repeat(1 + (s.getAttribute("r").toIntOrNull() ?: 0).coerceAtLeast(0)) {
                        segments += DashTemplateSegment(n++, d * 1000 / scale) to t
                        t += d
                    }
                }
            } else {
                val d = attr("duration")?.toLongOrNull()
                val end = attr("endNumber")?.toLongOrNull()
                    ?: if (d != null && durationMs != null) start + Math.ceil(durationMs * scale / 1000.0 / d).toLong() - 1 else null
                var n = start
                // Without a count in the manifest, the numbered files present in the folder are taken.
                while (if (end != null) n <= end else local(root, resolve(base, name(pattern, n, 0))).exists()) {
                    segments += DashTemplateSegment(n, d?.let { it * 1000 / scale }) to (n - start) * (d ?: 0)
                    n++
                }
            }
            for ((seg, time) in segments) media += DashReference(local(root, resolve(base, name(pattern, seg.number, time))), null, null, seg.durationMs)
        } else if (list != null) {
            timescale = list.getAttribute("timescale").ifEmpty { null }
            val d = list.getAttribute("duration").toLongOrNull()?.let { it * 1000 / (timescale?.toLongOrNull() ?: 1L) }
            children(list, "Initialization").firstOrNull()?.let { init = ref(root, base, it.getAttribute("sourceURL"), it.getAttribute("range"), null) }
            for (u in children(list, "SegmentURL")) media += ref(root, base, u.getAttribute("media"), u.getAttribute("mediaRange"), d)
        } else {
            // BaseURL names one file; SegmentBase may give the byte range of its initialization part.
            val file = local(root, base)
            timescale = segBase?.getAttribute("timescale")?.ifEmpty { null }
            val range = segBase?.let { children(it, "Initialization").firstOrNull()?.getAttribute("range") }?.let(::range)
            if (range != null) {
                init = DashReference(file, range.first, range.second, null)
                media += DashReference(file, range.second + 1, file.length() - 1, durationMs)
            } else {
                media += DashReference(file, null, null, durationMs)
            }
        }
        return DashTrack(root, init, media, codecs, normalizeCodec(codecs), mime, id.ifEmpty { null }, bandwidth.ifEmpty { null }, timescale)
    }

    private fun ref(root: File, base: String, url: String, byteRange: String, durationMs: Long?): DashReference {
        val r = range(byteRange)
        return DashReference(local(root, if (url.isEmpty()) base else resolve(base, url)), r?.first, r?.second, durationMs)
    }

    private fun range(value: String): Pair<Long, Long>? {
        val parts = value.split('-')
        if (parts.size != 2) return null
        return (parts[0].trim().toLongOrNull() ?: return null) to (parts[1].trim().toLongOrNull() ?: return null)
    }

    private fun baseUrl(e: Element) = children(e, "BaseURL").firstOrNull()?.textContent?.trim() ?: ""

    private fun resolve(base: String, ref: String): String = when {
        ref.isEmpty() -> base
        ref.contains("://") || ref.startsWith("/") -> ref
        else -> base.substringBeforeLast('/', "").let { if (it.isEmpty()) ref else "$it/$ref" }
    }

    /** A downloaded package keeps the files by name in its folder, so absolute URLs map to their last path segment. */
    private fun local(root: File, url: String): File {
        val path = url.substringBefore('?').substringBefore('#')
        return if (path.contains("://")) File(root, path.substringAfterLast('/')) else File(root, path.trimStart('/'))
    }

    private fun children(e: Element, name: String): List<Element> {
        val out = ArrayList<Element>()
        val nodes = e.childNodes
        for (i in 0 until nodes.length) {
            val n = nodes.item(i)
            if (n is Element && (n.localName ?: n.nodeName).substringAfter(':') == name) out += n
        }
        return out
    }
}
