package com.elteto.feature.auth;

public final class R {
  private R() {
  }
}
