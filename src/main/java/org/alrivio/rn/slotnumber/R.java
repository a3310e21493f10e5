package org.alrivio.rn.slotnumber;

public final class R {
  // Prevents the class from being instantiated.
  // This makes the constructor private.
  private R() {}
}
