/*
 * The small building blocks every screen is made of: the page, its title bar, text rows, dividers,
 * plain and secondary texts, hints, the bottom notice, a loading mark, the big player controls and
 * a click modifier without ripple. Colours and text styles come from LocalColors and LocalTypo.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import com.syvefen.readerspodcasts.R

/**
 * A whole screen: the page colour below the status bar. It is a Box, so menus, prompts and sheets
 * drawn after the screen's column lie over it.
 */
@Composable
fun Page(content: @Composable BoxScope.() -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .background(LocalColors.current.bg)
            .windowInsetsPadding(WindowInsets.statusBars),
        content = content,
    )
}

/**
 * The title bar: a "‹" back button, the [title], and on the right an optional [rightLabel]
 * (e.g. "⋯") that calls [onRight].
 */
@Composable
fun ScreenTitle(
    title: String,
    rightLabel: String? = null,
    onRight: (() -> Unit)? = null,
    onBack: () -> Unit,
) {
    val typo = LocalTypo.current
    val goBack = stringResource(R.string.go_back)
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "‹",
            Modifier
                .clickable(onClickLabel = goBack, role = Role.Button, onClick = onBack)
                .semantics { contentDescription = goBack }
                .padding(horizontal = rowPadH, vertical = 8.dp),
            style = typo.title.copy(fontSize = typo.title.fontSize * 1.6f, lineHeight = TextUnit.Unspecified),
        )
        Text(
            title,
            Modifier.weight(1f),
            style = typo.title.copy(fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (rightLabel != null) {
            Text(
                rightLabel,
                Modifier
                    .clickable(enabled = onRight != null, role = Role.Button) { onRight?.invoke() }
                    .padding(horizontal = rowPadH, vertical = 8.dp),
                style = typo.title.copy(fontWeight = FontWeight.Bold),
            )
        } else {
            Spacer(Modifier.width(rowPadH))
        }
    }
}

/**
 * One row of text, clickable when [onClick] is given. [leading] sits before the text, [detail]
 * and [hint] under it in smaller type; [selected] sets the text bold and [accent] also draws it in
 * the accent colour. [style] defaults to the title style.
 */
@Composable
fun TextRow(
    text: String,
    leading: String? = null,
    selected: Boolean = false,
    detail: String? = null,
    hint: String? = null,
    style: TextStyle? = null,
    accent: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val colors = LocalColors.current
    val typo = LocalTypo.current
    val base = style ?: typo.title
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = rowPadH, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        if (leading != null) {
            Text(leading, style = base, color = colors.muted)
            SP(12.dp)
        }
        Column(Modifier.weight(1f)) {
            Text(
                text,
                style = if (selected || accent) base.copy(fontWeight = FontWeight.Bold) else base,
                color = if (accent) MaterialTheme.colorScheme.primary else Color.Unspecified,
            )
            if (!detail.isNullOrBlank()) {
                Text(detail, Modifier.padding(top = 2.dp), style = typo.small, color = colors.muted)
            }
            if (!hint.isNullOrBlank()) {
                Text(hint, Modifier.padding(top = 2.dp), style = typo.small, color = colors.mutedSoft)
            }
        }
    }
}

/**
 * A clickable cell of two lines: [first] in the title style, [second] smaller under it.
 * [emphasize] marks the chosen cell of a pair (bold, and the second line not muted); [boldFirst]
 * only sets the first line bold.
 */
@Composable
fun TwoLine(
    first: String,
    second: String,
    typo: ReaderTypography,
    emphasize: Boolean = false,
    boldFirst: Boolean = false,
    onClick: () -> Unit,
) {
    val colors = LocalColors.current
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = rowPadH, vertical = 10.dp),
    ) {
        Text(
            first,
            style = if (emphasize || boldFirst) typo.title.copy(fontWeight = FontWeight.Bold) else typo.title,
            maxLines = 1,
        )
        Text(second, style = typo.small, color = if (emphasize) colors.fg else colors.muted, maxLines = 1)
    }
}

/**
 * A cell of a row split into sides; the caller gives its width (weight). [focused] lays the
 * off-page band under it; [center] centres the content, otherwise it starts at the left.
 */
@Composable
fun Side(focused: Boolean = false, center: Boolean = true, content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .background(if (focused) LocalColors.current.page2 else Color.Transparent),
        contentAlignment = if (center) Alignment.TopCenter else Alignment.TopStart,
    ) {
        content()
    }
}

/** A 1 dp divider across the width. */
@Composable
fun Rule(modifier: Modifier = Modifier, color: Color = LocalColors.current.mutedSoft) {
    Box(modifier.fillMaxWidth().height(1.dp).background(color))
}

/** Secondary text: small and muted, cut with "…" after [maxLines]. */
@Composable
fun Small(text: String, modifier: Modifier = Modifier, maxLines: Int = Int.MAX_VALUE) {
    Text(
        text,
        modifier,
        style = LocalTypo.current.small,
        color = LocalColors.current.muted,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Plain text in [style] (the title style by default). [lineSpacing] sets the line height as a
 * multiple of the font size; null keeps the style's own.
 */
@Composable
fun T(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTypo.current.title,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    lineSpacing: Float? = null,
    color: Color = Color.Unspecified,
) {
    var s = style
    if (textAlign != null) s = s.copy(textAlign = textAlign)
    if (lineSpacing != null && s.fontSize.isSpecified) s = s.copy(lineHeight = s.fontSize * lineSpacing)
    Text(text, modifier, color = color, style = s, maxLines = maxLines, overflow = TextOverflow.Ellipsis)
}

/** A centred, muted line for empty lists and search outcomes. */
@Composable
fun Hint(text: String) {
    Text(
        text,
        Modifier.fillMaxWidth().padding(horizontal = rowPadH, vertical = 32.dp),
        style = LocalTypo.current.ui,
        color = LocalColors.current.muted,
        textAlign = TextAlign.Center,
    )
}

/** A bar at the bottom of the screen showing [text]; a tap calls [onDismiss]. Blank shows nothing. */
@Composable
fun Notice(text: String, onDismiss: () -> Unit) {
    if (text.isBlank()) return
    val colors = LocalColors.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Text(
            text,
            Modifier
                .fillMaxWidth()
                .background(colors.fg)
                .clickable(onClick = onDismiss)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = rowPadH, vertical = 14.dp),
            style = LocalTypo.current.ui,
            color = colors.bg,
        )
    }
}

/** A small spinning mark while something loads. */
@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp), color = LocalColors.current.fg, strokeWidth = 2.dp)
    }
}

/** A horizontal gap of [width]. */
@Composable
fun SP(width: Dp) {
    Spacer(Modifier.width(width))
}

/** A big text button of the player; [highlighted] draws it inverted. */
@Composable
fun Control(text: String, modifier: Modifier = Modifier, highlighted: Boolean = false, onClick: () -> Unit) {
    val colors = LocalColors.current
    val typo = LocalTypo.current
    Box(
        modifier
            .padding(4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (highlighted) colors.fg else colors.tile)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(vertical = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            style = typo.title.copy(fontWeight = FontWeight.Bold),
            color = if (highlighted) colors.bg else colors.fg,
            textAlign = TextAlign.Center,
        )
    }
}

/** Clickable without the pressed ripple (rows that show their own highlight, sheets that swallow taps). */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)
