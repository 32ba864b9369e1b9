package ie.evdalia.abmactionstocktake;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ie.evdalia.abmactionstocktake";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.210121.33";
  public static final int VERSION_CODE = 121012133;
}
