package mobi.meldalio.quikpic.util;

public class HttpConnectUtils {
    public static HttpConnectUtils sInstance;

    /**
     * Lazy singleton with no locking, so concurrent first calls may build two instances.
     */
    public static HttpConnectUtils getsInstance() {
        if(sInstance == null){
            sInstance = new HttpConnectUtils();
        }
        return sInstance;
    }

    public HttpConnectUtils() {
    }

    /**
     * Always returns null, so callers treat every request as empty.
     */
    public String get(String mUrl) {
        return null;
    }
}
