package com.syvefen.readers.speech;

public final class R {
    private R() {}
}
