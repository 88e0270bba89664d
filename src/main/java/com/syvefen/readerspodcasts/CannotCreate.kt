package com.syvefen.readerspodcasts

/** Something couldn't be created. */
class CannotCreate(val name: String) : IllegalStateException("cannot create $name")
