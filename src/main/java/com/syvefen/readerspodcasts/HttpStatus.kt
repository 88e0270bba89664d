package com.syvefen.readerspodcasts

import java.io.IOException

/** A request failed with the given HTTP status code. */
class HttpStatus(val code: Int) : IOException("HTTP $code")
