/*
 * Lists three theme mode choices, DARK, LIGHT and SYSTEM; no default is chosen here.
 */
package com.syvefen.readerspodcasts.data

enum class ThemeMode { DARK, LIGHT, SYSTEM }
