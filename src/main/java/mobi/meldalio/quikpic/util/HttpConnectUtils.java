/*
 * Performs plain HTTP GET requests: get reads the whole response body as UTF-8 and returns null on
 * any exception, and getsInstance hands out one lazily created shared instance.
 */
package mobi.meldalio.quikpic.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class HttpConnectUtils {
    public static HttpConnectUtils sInstance;

    public static HttpConnectUtils getsInstance() {
        if(sInstance == null){
            sInstance = new HttpConnectUtils();
        }
        return sInstance;
    }

    public HttpConnectUtils() {
    }

    /**
     * Returns the body of an HTTP GET of url, or null when the request fails.
     */
    public String get(String url) {
        // getInputStream throws for error statuses, so such answers also end in null.
        try (InputStream in = ((HttpURLConnection) new URL(url).openConnection()).getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
