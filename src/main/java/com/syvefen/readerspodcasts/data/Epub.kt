/*
 * Builds the small EPUB 3 books sent to the bookshelf: one chapter holding the title, a byline and
 * the transcript paragraphs. The zip starts with the uncompressed mimetype entry, as EPUB requires,
 * followed by the container, the package document, the navigation document and the chapter.
 */
package com.syvefen.readerspodcasts.data

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** EPUB files for transcripts. */
object Epub {

    private const val MIMETYPE = "application/epub+zip"

    /** [name] made safe as a file name: no path or reserved characters, at most 120 characters. */
    fun fileName(name: String): String {
        val safe = name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), " ")
            .replace(Regex("\\s+"), " ")
            .take(120)
            .trim(' ', '.')
        return safe.ifEmpty { "untitled" }
    }

    /**
     * A book with the identifier [id], headed by [title] and [byline], in [language], filed under
     * [podcast] as its author. [body] is plain text whose paragraphs are separated by blank lines.
     */
    fun build(id: String, title: String, podcast: String, language: String, byline: String, body: String): ByteArray {
        val lang = xml(language.ifBlank { "und" })
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            // The mimetype entry comes first, stored, so readers can recognise the file by its head.
            val mime = MIMETYPE.toByteArray(Charsets.US_ASCII)
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED
                size = mime.size.toLong()
                compressedSize = mime.size.toLong()
                crc = CRC32().apply { update(mime) }.value
            })
            zip.write(mime)
            zip.closeEntry()

            fun add(path: String, text: String) {
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
            add("META-INF/container.xml", container())
            add("OEBPS/content.opf", opf(id, title, podcast, lang))
            add("OEBPS/nav.xhtml", nav(title, lang))
            add("OEBPS/text.xhtml", chapter(title, byline, body, lang))
        }
        return out.toByteArray()
    }

    private fun container() = """<?xml version="1.0" encoding="UTF-8"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
  <rootfiles>
    <rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/>
  </rootfiles>
</container>
"""

    private fun opf(id: String, title: String, podcast: String, lang: String): String {
        // dcterms:modified is required, in UTC without fractions of a second.
        val modified = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        return """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="book-id" xml:lang="$lang">
  <metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
    <dc:identifier id="book-id">${xml(id)}</dc:identifier>
    <dc:title>${xml(title)}</dc:title>
    <dc:creator>${xml(podcast)}</dc:creator>
    <dc:language>$lang</dc:language>
    <meta property="dcterms:modified">$modified</meta>
  </metadata>
  <manifest>
    <item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
    <item id="text" href="text.xhtml" media-type="application/xhtml+xml"/>
  </manifest>
  <spine>
    <itemref idref="text"/>
  </spine>
</package>
"""
    }

    private fun nav(title: String, lang: String) = """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" xml:lang="$lang" lang="$lang">
<head><title>${xml(title)}</title></head>
<body>
  <nav epub:type="toc" id="toc">
    <ol>
      <li><a href="text.xhtml">${xml(title)}</a></li>
    </ol>
  </nav>
</body>
</html>
"""

    private fun chapter(title: String, byline: String, body: String, lang: String): String {
        val paragraphs = body.split(Regex("\n\\s*\n")).map { it.trim().replace(Regex("\\s+"), " ") }
            .filter { it.isNotEmpty() }
        return buildString {
            append("""<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml" xml:lang="$lang" lang="$lang">
<head><title>${xml(title)}</title></head>
<body>
  <h1>${xml(title)}</h1>
""")
            if (byline.isNotBlank()) append("  <p><em>").append(xml(byline)).append("</em></p>\n")
            for (p in paragraphs) append("  <p>").append(xml(p)).append("</p>\n")
            append("</body>\n</html>\n")
        }
    }
}
