package net.obdefen.myojiSamuraiDiagnostic;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.obdefen.myojiSamuraiDiagnostic";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 99;
  public static final String VERSION_NAME = "10.0.2";
}
