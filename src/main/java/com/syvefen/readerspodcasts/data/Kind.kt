/*
 * Names the two kinds a Feed can have; Feed defaults to RSS.
 */
package com.syvefen.readerspodcasts.data

enum class Kind { RSS, YOUTUBE }
