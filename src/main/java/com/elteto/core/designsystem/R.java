package com.elteto.core.designsystem;

public final class R {
  private R() {
  }
}
