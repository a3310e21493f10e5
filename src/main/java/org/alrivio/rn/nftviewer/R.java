package org.alrivio.rn.nftviewer;

public final class R {
  private R() {}
}
