/*
 * Lists the three font styles that can be chosen: serif, sans and mono.
 */
package com.syvefen.readerspodcasts.data

enum class FontChoice { SERIF, SANS, MONO }
