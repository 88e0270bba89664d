package com.syvefen.readerspodcasts

/** A download ended early. */
class CutShort : IllegalStateException("download cut short")
