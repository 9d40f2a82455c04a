package com.dradavan.app;

public final class R {

    private R() {
    }
}
