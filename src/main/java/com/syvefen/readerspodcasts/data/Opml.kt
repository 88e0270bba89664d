/*
 * OPML subscription lists: parse reads every outline that carries a feed address, at any depth, and
 * write produces an OPML 2.0 document of the followed feeds for export.
 */
package com.syvefen.readerspodcasts.data

import android.util.Xml
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.xmlpull.v1.XmlPullParser

/** Reads and writes OPML subscription lists. */
object Opml {

    /** One subscription: the feed address and its title ("" when the file gives none). */
    data class Line(val url: String, val title: String = "")

    /** The feeds listed in [input], in file order, each address once. */
    fun parse(input: InputStream): List<Line> {
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        val lines = mutableListOf<Line>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || !parser.name.equals("outline", true)) continue
            val url = attribute(parser, "xmlUrl").trim()
            if (url.isEmpty()) continue
            lines += Line(url, attribute(parser, "title").ifBlank { attribute(parser, "text") }.trim())
        }
        return lines.distinctBy { it.url }
    }

    /** An OPML 2.0 document listing [feeds]. */
    fun write(feeds: List<Feed>): String {
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
        return buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            append("<opml version=\"2.0\">\n")
            append("  <head>\n    <title>Podcast subscriptions</title>\n")
            append("    <dateCreated>").append(date).append("</dateCreated>\n  </head>\n")
            append("  <body>\n")
            for (f in feeds) {
                val title = xml(f.title)
                append("    <outline type=\"rss\" text=\"").append(title).append("\" title=\"").append(title)
                    .append("\" xmlUrl=\"").append(xml(f.url)).append("\"/>\n")
            }
            append("  </body>\n</opml>\n")
        }
    }

    /** The value of attribute [name] of the current tag, whatever its case; "" when absent. */
    private fun attribute(parser: XmlPullParser, name: String): String =
        (0 until parser.attributeCount).firstOrNull { parser.getAttributeName(it).equals(name, true) }
            ?.let { parser.getAttributeValue(it) } ?: ""
}

/** [text] escaped for XML content and attributes, without characters XML 1.0 does not allow. */
internal fun xml(text: String): String = buildString {
    for (c in text) {
        when (c) {
            '&' -> append("&amp;")
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '"' -> append("&quot;")
            '\'' -> append("&apos;")
            '\t', '\n', '\r' -> append(c)
            else -> if (c >= ' ' && c != '\uFFFE' && c != '\uFFFF') append(c)
        }
    }
}
