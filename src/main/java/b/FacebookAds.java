package b;

/**
 * The Facebook Audience Network placement id (a placeholder: the SDK is a stand-in here).
 */
public class FacebookAds {
    public static String placementId = "facebook-placement";
}
