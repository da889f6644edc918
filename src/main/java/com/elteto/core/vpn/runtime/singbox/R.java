package com.elteto.core.vpn.runtime.singbox;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_stat_pik=0x7f07007e;
    private drawable() {
    }
  }

  public static final class string {
    public static int elteto_vpn_fgs_subtype=0x7f0e00a6;
    private string() {
    }
  }
}
