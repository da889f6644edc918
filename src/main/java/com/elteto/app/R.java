package com.elteto.app;

public final class R {
  private R() {
  }

  public static final class color {
    public static int app_window_background=0x7f05001d;
    public static int brand_beak=0x7f050022;
    public static int brand_ink=0x7f050023;
    public static int brand_wordmark_cream=0x7f050024;
    public static int brand_yellow=0x7f050025;
    public static int launch_background=0x7f050049;
    public static int state_connected=0x7f050066;
    public static int state_idle=0x7f050067;
    public static int surface_card=0x7f050068;
    public static int surface_cream=0x7f050069;
    public static int text_secondary=0x7f050070;
    public static int text_warning=0x7f050071;
    private color() {
    }
  }

  public static final class drawable {
    public static int brand_pik=0x7f070053;
    public static int brand_splash_body=0x7f070054;
    public static int brand_splash_check=0x7f070055;
    public static int brand_splash_eye=0x7f070056;
    public static int brand_wordmark=0x7f070057;
    public static int ic_pik_background=0x7f07007b;
    public static int ic_pik_foreground=0x7f07007c;
    public static int ic_pik_monochrome=0x7f07007d;
    public static int ic_stat_pik=0x7f07007e;
    public static int splash_pik=0x7f070092;
    public static int splash_screen=0x7f070093;
    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0c0000;
    public static int ic_launcher_round=0x7f0c0001;
    private mipmap() {
    }
  }

  public static final class string {
    public static int account_pause_sheet_keep=0x7f0e0005;
    public static int com_google_firebase_crashlytics_mapping_file_id=0x7f0e0025;
    public static int com_google_firebase_crashlytics_version_control_info=0x7f0e0026;
    public static int common_not_now=0x7f0e0030;
    public static int distribution_channel_name=0x7f0e003c;
    public static int distribution_source_set=0x7f0e003d;
    public static int gcm_defaultSenderId=0x7f0e0043;
    public static int google_api_key=0x7f0e0044;
    public static int google_app_id=0x7f0e0045;
    public static int help_learn_more=0x7f0e0050;
    public static int project_id=0x7f0e0091;
    private string() {
    }
  }

  public static final class style {
    public static int Theme_Elteto=0x7f0f0111;
    public static int Theme_Elteto_Launcher=0x7f0f0112;
    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules=0x7f110000;
    public static int data_extraction_rules=0x7f110002;
    public static int file_paths=0x7f110003;
    private xml() {
    }
  }
}
