/*
 * Texts with taps inside them (web links, time stamps) and the small text helpers of the screens:
 * shortening, relative dates, play positions, language names and labels.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import com.syvefen.readerspodcasts.R
import com.syvefen.readerspodcasts.data.clock
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Annotation tag of a web link; its item is the address. */
private const val URL = "url"

/** Annotation tag of a time stamp; its item is "t" plus the time in milliseconds. */
private const val TAG = "tag"

private val LINK = Regex("""https?://[^\s<>"]+""")

/** 12:34 (minutes:seconds) or 1:02:03 (hours:minutes:seconds), not part of a longer number. */
private val STAMP = Regex("""(?<![\d:])(?:(\d{1,2}):)?(\d{1,2}):([0-5]\d)(?![\d:])""")

/** [text] with its links (and, when [stamps], its time stamps) underlined and annotated. */
private fun annotate(text: String, stamps: Boolean): AnnotatedString = buildAnnotatedString {
    append(text)
    val links = LINK.findAll(text).map { m ->
        // Sentence punctuation after an address is not part of it.
        val url = m.value.trimEnd('.', ',', ';', ':', '!', '?', ')', ']', '\'')
        m.range.first until m.range.first + url.length
    }.toList()
    links.forEach { r ->
        addStringAnnotation(URL, text.substring(r.first, r.last + 1), r.first, r.last + 1)
        addStyle(SpanStyle(textDecoration = TextDecoration.Underline), r.first, r.last + 1)
    }
    if (stamps) {
        STAMP.findAll(text).filter { m -> links.none { m.range.first in it } }.forEach { m ->
            val h = m.groupValues[1].toLongOrNull() ?: 0L
            val ms = ((h * 60 + m.groupValues[2].toLong()) * 60 + m.groupValues[3].toLong()) * 1000
            addStringAnnotation(TAG, "t$ms", m.range.first, m.range.last + 1)
            addStyle(SpanStyle(textDecoration = TextDecoration.Underline), m.range.first, m.range.last + 1)
        }
    }
}

/** The annotation [tag] under [position] of the laid-out text, if any. */
private fun AnnotatedString.at(layout: TextLayoutResult?, position: Offset, tag: String): String? {
    layout ?: return null
    val offset = layout.getOffsetForPosition(position)
    return getStringAnnotations(tag, offset, offset).firstOrNull()?.item
}

/**
 * [text] with its http(s) links tappable (opened in the browser). A long press on a link copies
 * it to the clipboard and calls [onLinkLongClick] with it.
 */
@Composable
fun LinkedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTypo.current.reading,
    color: Color = Color.Unspecified,
    maxLines: Int = Int.MAX_VALUE,
    onLinkLongClick: ((String) -> Unit)? = null,
) {
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current
    val longClick by rememberUpdatedState(onLinkLongClick)
    val annotated = remember(text) { annotate(text, stamps = false) }
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        annotated,
        modifier.pointerInput(annotated) {
            detectTapGestures(
                onTap = { p -> annotated.at(layout, p, URL)?.let { uriHandler.openUri(it) } },
                onLongPress = { p ->
                    annotated.at(layout, p, URL)?.let {
                        clipboard.setText(AnnotatedString(it))
                        longClick?.invoke(it)
                    }
                },
            )
        },
        color = color,
        style = style,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { layout = it },
    )
}

/**
 * [text] cut to [collapsedLines] until tapped; a tap toggles [expanded]. Time stamps in it
 * (12:34, 1:02:03) are tappable and call [onTag] with "t" plus their time in milliseconds; links
 * open in the browser.
 */
@Composable
fun ExpandableText(
    text: String,
    style: TextStyle,
    expanded: MutableState<Boolean>,
    collapsedLines: Int,
    onTag: (String) -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    val tagged by rememberUpdatedState(onTag)
    val annotated = remember(text) { annotate(text, stamps = true) }
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        annotated,
        Modifier.pointerInput(annotated, expanded) {
            detectTapGestures(onTap = { p ->
                val tag = annotated.at(layout, p, TAG)
                val url = annotated.at(layout, p, URL)
                when {
                    tag != null -> tagged(tag)
                    url != null -> uriHandler.openUri(url)
                    else -> expanded.value = !expanded.value
                }
            })
        },
        style = style,
        maxLines = if (expanded.value) Int.MAX_VALUE else collapsedLines,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { layout = it },
    )
}

/** [text] shortened to 60 characters, ending in "…" when cut. */
fun cut(text: String): String = if (text.length <= 60) text else text.take(59).trimEnd() + "…"

/** "Today", "Yesterday" or the date of [published] (epoch ms); "" when it is not known (0). */
@Composable
fun relativeDate(published: Long): String {
    if (published <= 0L) return ""
    val day = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val today = day.timeInMillis
    day.add(Calendar.DAY_OF_YEAR, -1)
    val yesterday = day.timeInMillis
    return when {
        published >= today -> stringResource(R.string.today)
        published >= yesterday -> stringResource(R.string.yesterday)
        else -> DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(published))
    }
}

/** A play position as 07:23 or 1:02:05. */
fun fmt(ms: Long): String = clock(ms)

/** The name of the spoken language [code] in the phone's language; "" is automatic detection. */
@Composable
fun spokenLanguage(code: String): String =
    if (code.isBlank()) stringResource(R.string.language_auto)
    else Locale(code).displayLanguage.ifBlank { code }.replaceFirstChar { it.titlecase(Locale.getDefault()) }

/** The English name of the language [code] ("de" gives "German"). */
fun spokenName(code: String): String = Locale(code).getDisplayLanguage(Locale.ENGLISH)

/** Label of the play button while the player waits for data. */
@Composable
fun waitingLabel(): String = "…"
