// Stand-in for the JiGuang SDK's version constants, which no registry serves.
package cn.jiguang.version;

public class SdkVersion {
    public static final String VERSION_NAME = "5.0.0";
    public static final int VERSION_CODE = 500;
}
