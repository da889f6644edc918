package com.elteto.feature.bootstrap;

public final class R {
  private R() {
  }

  public static final class color {
    public static int brand_beak=0x7f050022;
    public static int brand_ink=0x7f050023;
    public static int brand_yellow=0x7f050025;
    private color() {
    }
  }

  public static final class drawable {
    public static int bootstrap_pik=0x7f070052;
    private drawable() {
    }
  }
}
