package cn.com.pelrara.publicinspect;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "cn.com.pelrara.publicinspect.ningbo";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "ningbo";
  public final static int VERSION_CODE = 22;
  public final static String VERSION_NAME = "V2.2";
}
