package com.elteto.core.storage;

public final class R {
  private R() {
  }
}
