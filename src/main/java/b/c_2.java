package b;

/**
 * The StartApp app id (a placeholder: the SDK is a stand-in here).
 */
public class c_2 {
    public static String a = "startapp-app";
}
