/*
 * Hands out Typeface objects for a small set of style keys, building each one on its first request
 * and keeping it in a static map so later requests reuse it. One shared instance is made by init
 * and read back through getInstance, which returns null until init has run.
 */
package mobi.meldalio.quikpic.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontHelper {


    public Context mContext;
    public static FontHelper sInstance;

    /**
     * Filled lazily by getTypeface and, being static, shared by every instance.
     */
    public static HashMap<String, Typeface> FONT_MAP = new HashMap<>();

    public static HashMap<String, String> FONTS = new HashMap<>();

    static {
        FONTS.put("regular", "sans-serif");
        FONTS.put("bold", "sans-serif");
        FONTS.put("black", "sans-serif-black");
        FONTS.put("light", "sans-serif-light");
        FONTS.put("medium", "sans-serif-medium");
        FONTS.put("thin", "sans-serif-thin");
    }

    public FontHelper(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new FontHelper(context);
        }
    }

    public static FontHelper getInstance() {

        return sInstance;
    }

    public Typeface getTypeface(String type) {
        Typeface typeFace;
        if (!FONT_MAP.containsKey(type)) {
            // Only "bold" gets the BOLD style, because it maps to the same plain sans-serif family
            // as "regular".
            if ("bold".equals(type)) {
                typeFace = Typeface.create(getFont(type), Typeface.BOLD);
            } else {
                typeFace = Typeface.create(getFont(type), Typeface.NORMAL);
            }

            FONT_MAP.put(type, typeFace);
        } else {
            typeFace = FONT_MAP.get(type);
        }
        return typeFace;
    }

    public String getFont(String type) {
        return FONTS.get(type);
    }
}
