/*
 * The reader theme: colours built from a Palette, text styles built from the font, size and
 * alignment settings, the composition locals that hand them to every screen, and the shared
 * paddings. ReaderTheme wraps the whole activity content.
 */
package com.syvefen.readerspodcasts.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syvefen.readerspodcasts.data.Align
import com.syvefen.readerspodcasts.data.FontChoice
import com.syvefen.readerspodcasts.data.Palette
import com.syvefen.readerspodcasts.data.Settings
import com.syvefen.readerspodcasts.data.TextSize
import com.syvefen.readerspodcasts.data.ThemeMode

/** Black page, white text. */
val DarkPalette = Palette(
    mode = ThemeMode.DARK,
    bg = 0xFF000000,
    fg = 0xFFFFFFFF,
    accent = 0xFFFFD54F,
    onAccent = 0xFF000000,
    tile = 0xFF1C1C1C,
    tile2 = 0xFF2A2A2A,
    press = 0xFF3A3A3A,
)

/** White page, black text. */
val LightPalette = Palette(
    mode = ThemeMode.LIGHT,
    bg = 0xFFFFFFFF,
    fg = 0xFF000000,
    accent = 0xFF1A4FB5,
    onAccent = 0xFFFFFFFF,
    tile = 0xFFF0F0F0,
    tile2 = 0xFFE4E4E4,
    press = 0xFFD6D6D6,
)

/**
 * Colours of the screens. [bg]/[fg] are the page and its text, [tile] and [press] the sheet and
 * pressed surfaces, [ink] the strongest text, [page2] a band slightly off the page (the current
 * line), and [muted], [dim], [mutedSoft] ever weaker secondary text.
 */
@Immutable
data class ReaderColors(
    val bg: Color,
    val fg: Color,
    val tile: Color,
    val press: Color,
    val dim: Color,
    val ink: Color,
    val page2: Color,
    val muted: Color,
    val mutedSoft: Color,
)

/** Colours of [palette]; the secondary shades are mixed from its page and text colours. */
fun readerColors(palette: Palette): ReaderColors {
    val bg = Color(palette.bg)
    val fg = Color(palette.fg)
    return ReaderColors(
        bg = bg,
        fg = fg,
        tile = Color(palette.tile),
        press = Color(palette.press),
        dim = lerp(bg, fg, 0.6f),
        ink = fg,
        page2 = lerp(bg, fg, 0.1f),
        muted = lerp(bg, fg, 0.7f),
        mutedSoft = lerp(bg, fg, 0.45f),
    )
}

/**
 * Text styles: [title] for rows and headings, [small] for secondary lines, [reading] for running
 * text (carries the alignment setting) and [ui] for labels such as time stamps.
 */
@Immutable
data class ReaderTypography(
    val title: TextStyle,
    val small: TextStyle,
    val reading: TextStyle,
    val ui: TextStyle,
)

/** Text styles for the chosen font, size and alignment. */
fun readerTypography(font: FontChoice, size: TextSize, align: Align): ReaderTypography {
    val family = when (font) {
        FontChoice.SERIF -> FontFamily.Serif
        FontChoice.SANS -> FontFamily.SansSerif
        FontChoice.MONO -> FontFamily.Monospace
    }
    val base = when (size) {
        TextSize.SMALL -> 16f
        TextSize.MEDIUM -> 18f
        TextSize.LARGE -> 21f
    }
    return ReaderTypography(
        title = TextStyle(fontFamily = family, fontSize = base.sp, lineHeight = (base * 1.3f).sp, fontWeight = FontWeight.Normal),
        small = TextStyle(fontFamily = family, fontSize = (base * 0.78f).sp, lineHeight = (base * 1.05f).sp),
        reading = TextStyle(
            fontFamily = family,
            fontSize = base.sp,
            lineHeight = (base * 1.5f).sp,
            textAlign = if (align == Align.JUSTIFY) TextAlign.Justify else TextAlign.Start,
        ),
        ui = TextStyle(fontFamily = family, fontSize = (base * 0.85f).sp, lineHeight = (base * 1.2f).sp),
    )
}

/** Colours of the current theme; dark until [ReaderTheme] provides the chosen ones. */
val LocalColors: ProvidableCompositionLocal<ReaderColors> = staticCompositionLocalOf { readerColors(DarkPalette) }

/** Text styles of the current theme; the default settings until [ReaderTheme] provides them. */
val LocalTypo: ProvidableCompositionLocal<ReaderTypography> =
    staticCompositionLocalOf { readerTypography(FontChoice.SANS, TextSize.MEDIUM, Align.LEFT) }

/** Horizontal padding of rows and text blocks. */
val rowPadH: Dp = 20.dp

/** Gap around tiles (sheets drawn as cards). */
val tileGap: Dp = 8.dp

/**
 * Applies [settings]' theme, font, size and alignment to [content]: provides [LocalColors],
 * [LocalTypo] and a matching MaterialTheme, and paints the page background.
 */
@Composable
fun ReaderTheme(settings: Settings, content: @Composable () -> Unit) {
    val dark = when (settings.theme) {
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    val palette = if (dark) DarkPalette else LightPalette
    val colors = remember(palette) { readerColors(palette) }
    val typo = remember(settings.font, settings.textSize, settings.align) {
        readerTypography(settings.font, settings.textSize, settings.align)
    }
    val scheme = if (dark) {
        darkColorScheme(
            primary = Color(palette.accent), onPrimary = Color(palette.onAccent),
            background = colors.bg, onBackground = colors.fg,
            surface = colors.bg, onSurface = colors.fg,
        )
    } else {
        lightColorScheme(
            primary = Color(palette.accent), onPrimary = Color(palette.onAccent),
            background = colors.bg, onBackground = colors.fg,
            surface = colors.bg, onSurface = colors.fg,
        )
    }
    MaterialTheme(colorScheme = scheme) {
        CompositionLocalProvider(
            LocalColors provides colors,
            LocalTypo provides typo,
            LocalContentColor provides colors.fg,
        ) {
            Box(Modifier.fillMaxSize().background(colors.bg)) { content() }
        }
    }
}
