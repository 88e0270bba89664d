/*
 * Offers three text size choices, SMALL, MEDIUM and LARGE, with ordinals in that order.
 */
package com.syvefen.readerspodcasts.data

enum class TextSize { SMALL, MEDIUM, LARGE }
