package com.elteto.core.auth;

public final class R {
  private R() {
  }
}
