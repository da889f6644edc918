package com.elteto.feature.servers;

public final class R {
  private R() {
  }
}
