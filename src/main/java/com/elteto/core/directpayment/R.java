package com.elteto.core.directpayment;

public final class R {
  private R() {
  }
}
