package com.elteto.core.data;

public final class R {
  private R() {
  }
}
