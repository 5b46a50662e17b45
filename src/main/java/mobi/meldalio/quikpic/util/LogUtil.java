/*
 * log takes a tag and a message and returns without using either.
 */
package mobi.meldalio.quikpic.util;

public class LogUtil {
    public static void log(String tag, String mgs) {
    }
}
