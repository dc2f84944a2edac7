package uk.co.minerel.apps.order;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.minerel.apps.order";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1720083754;
  public static final String VERSION_NAME = "2.5.12";
  public static final String BUILD = "internal";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
