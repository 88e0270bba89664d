/*
 * Runs the extractor update, catching anything thrown into a Result instead of propagating it.
 */
package com.syvefen.readerspodcasts

import com.syvefen.readerspodcasts.net.Extractor

fun MainActivity.updateYtdlpResult() = runCatching { Extractor.update(this) }
