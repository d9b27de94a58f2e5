package b;

/**
 * The StartApp app id (a placeholder: the SDK is a stand-in here).
 */
public class StartApp {
    public static String appId = "startapp-app";
}
