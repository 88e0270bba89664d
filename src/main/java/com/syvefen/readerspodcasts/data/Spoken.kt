/*
 * Holds an hours, minutes and seconds triple that compares by value; no field ranges are checked.
 */
package com.syvefen.readerspodcasts.data

data class Spoken(val hours: Int, val minutes: Int, val seconds: Int)
