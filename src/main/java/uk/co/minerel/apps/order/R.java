package uk.co.minerel.apps.order;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int assets_images_bluebutton = 2131230839;
    public static int assets_images_calender = 2131230840;
    public static int assets_images_creditcards_cvc = 2131230841;
    public static int assets_images_creditcards_ecmc = 2131230842;
    public static int assets_images_creditcards_maestro = 2131230843;
    public static int assets_images_creditcards_securepayment = 2131230844;
    public static int assets_images_creditcards_visa = 2131230845;
    public static int assets_images_customerservices = 2131230846;
    public static int assets_images_greenbutton = 2131230847;
    public static int assets_images_headerbgdesktop = 2131230848;
    public static int assets_images_influencers_award = 2131230849;
    public static int assets_images_influencers_frozen = 2131230850;
    public static int assets_images_influencers_seasonal = 2131230851;
    public static int assets_images_leakbackground = 2131230852;
    public static int assets_images_logo = 2131230853;
    public static int assets_images_offline = 2131230854;
    public static int assets_images_pears = 2131230855;
    public static int assets_images_rafchristmaspeas = 2131230856;
    public static int assets_images_rafpeas = 2131230857;
    public static int assets_images_revolution = 2131230858;
    public static int assets_images_signin = 2131230859;
    public static int assets_images_signupstart = 2131230860;
    public static int assets_images_signupsuccess = 2131230861;
    public static int assets_images_texturedbutton = 2131230862;
    public static int assets_images_updatebackground = 2131230863;
    public static int assets_images_xmasbanner = 2131230864;
    public static int assets_images_xmasheader = 2131230865;
    public static int ic_launcher_background = 2131230913;
    public static int node_modules_reactnativeratings_dist_images_airbnbstar = 2131230985;
    public static int node_modules_reactnativeratings_dist_images_airbnbstarselected = 2131230986;
    public static int node_modules_reactnativeratings_dist_images_bell = 2131230987;
    public static int node_modules_reactnativeratings_dist_images_heart = 2131230988;
    public static int node_modules_reactnativeratings_dist_images_rocket = 2131230989;
    public static int node_modules_reactnativeratings_dist_images_star = 2131230990;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131230991;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131230992;
    public static int rn_edit_text_material = 2131231006;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131361858;
    public static int react_native_inspector_proxy_port = 2131361859;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
  }

  public static final class string {
    private string() {}

    public static int BUILD = 2131820544;
    public static int app_name = 2131820574;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820615;
    public static int default_web_client_id = 2131820638;
    public static int gcm_defaultSenderId = 2131820655;
    public static int google_api_key = 2131820659;
    public static int google_app_id = 2131820660;
    public static int google_crash_reporting_api_key = 2131820661;
    public static int google_storage_bucket = 2131820662;
    public static int project_id = 2131820780;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131886091;
  }
}
