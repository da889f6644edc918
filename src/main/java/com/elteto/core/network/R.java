package com.elteto.core.network;

public final class R {
  private R() {
  }
}
