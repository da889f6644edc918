package com.elteto.core.vpn.api;

public final class R {
  private R() {
  }
}
