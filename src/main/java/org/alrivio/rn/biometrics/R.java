package org.alrivio.rn.biometrics;

public final class R {
    private R() {}
}
