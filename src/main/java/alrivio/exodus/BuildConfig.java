package alrivio.exodus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "alrivio.exodus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "exodus";
  public static final int VERSION_CODE = 391;
  public static final String VERSION_NAME = "26.5.27";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String GOOGLE_PAY_ENVIRONMENT = "PRODUCTION";
}
