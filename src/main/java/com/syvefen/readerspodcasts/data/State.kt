/*
 * Lists three fixed values, NEW, STARTED and PLAYED, whose ordinals follow that declared order.
 */
package com.syvefen.readerspodcasts.data

enum class State { NEW, STARTED, PLAYED }
