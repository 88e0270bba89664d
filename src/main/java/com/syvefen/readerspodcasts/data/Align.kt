package com.syvefen.readerspodcasts.data

/** How reading text is aligned: ragged right, or justified to both edges. */
enum class Align { LEFT, JUSTIFY }
