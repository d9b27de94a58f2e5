package b;

/**
 * The Facebook Audience Network placement id (a placeholder: the SDK is a stand-in here).
 */
public class b_2 {
    public static String a = "facebook-placement";
}
