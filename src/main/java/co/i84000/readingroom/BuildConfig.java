package co.i84000.readingroom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.i84000.readingroom";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202500003;
  public static final String VERSION_NAME = "3.21";
}
