/*
 * Overlays drawn over a screen: a text menu of entries and a one-field prompt. Each covers the
 * screen with a dimming scrim (a tap on it, or Back, dismisses) and shows its content as a sheet
 * at the bottom. Call them inside a Page (or at the root) after the screen's own content.
 */
package com.syvefen.readerspodcasts.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.syvefen.readerspodcasts.R

/** One entry of a [TextMenu]: its [title], an optional [hint] under it, and what a tap does. */
data class MenuItem(val title: String, val hint: String? = null, val onClick: () -> Unit)

/** Dimmed cover over the screen with [content] as a sheet at the bottom; a tap outside dismisses. */
@Composable
private fun Overlay(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    val colors = LocalColors.current
    BackHandler { onDismiss() }
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .noRippleClickable(onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(colors.bg)
                // Swallows taps on the sheet itself.
                .noRippleClickable {}
                .windowInsetsPadding(WindowInsets.navigationBars)
                .imePadding(),
        ) {
            Rule(color = colors.fg)
            content()
        }
    }
}

/**
 * A menu titled [title] listing [items]. A tap on an entry dismisses the menu, then runs the
 * entry's action.
 */
@Composable
fun TextMenu(title: String, items: List<MenuItem>, onDismiss: () -> Unit) {
    val typo = LocalTypo.current
    Overlay(onDismiss) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Small(title, Modifier.padding(horizontal = rowPadH).padding(top = 14.dp, bottom = 4.dp), maxLines = 2)
            items.forEach { item ->
                TextRow(item.title, hint = item.hint, style = typo.title, onClick = {
                    onDismiss()
                    item.onClick()
                })
            }
        }
    }
}

/**
 * Asks for one value: [title], a text field starting at [initial] with [keyboardType] (only
 * digits are kept when [numeric]), then OK (calls [onConfirm] with the text) and Cancel.
 */
@Composable
fun TextPrompt(
    title: String,
    initial: String,
    keyboardType: KeyboardType,
    numeric: Boolean,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val typo = LocalTypo.current
    var value by remember { mutableStateOf(initial) }
    val focus = remember { FocusRequester() }
    Overlay(onDismiss) {
        Small(title, Modifier.padding(horizontal = rowPadH).padding(top = 14.dp, bottom = 8.dp), maxLines = 2)
        TextField(
            value,
            onValueChange = { value = if (numeric) it.filter(Char::isDigit) else it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = rowPadH).focusRequester(focus),
            textStyle = typo.title,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onConfirm(value) }),
        )
        TextRow(stringResource(R.string.action_ok), selected = true, style = typo.title, onClick = { onConfirm(value) })
        TextRow(stringResource(R.string.action_cancel), style = typo.title, onClick = onDismiss)
    }
    // The field takes the focus (and the keyboard) as soon as the prompt shows.
    LaunchedEffect(focus) { focus.requestFocus() }
}
