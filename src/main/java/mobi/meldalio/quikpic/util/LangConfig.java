/*
 * Resolves the app's display Locale from the language setting: index 0 means follow the device
 * locale, matched against the language entries, and any other index picks that entry directly. The
 * chosen entry string is kept in mLang, so automatic detection runs once until resetLang clears
 * it. Any exception or empty choice falls back to English. init must run before getInstance, which
 * otherwise returns null.
 */
package mobi.meldalio.quikpic.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.helper.SettingHelper;

public class LangConfig {
    public static LangConfig sInstance;
    public String mLang;
    public Context mContext;

    public LangConfig(Context context) {
        mContext = context;
    }

    public static LangConfig getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new LangConfig(context);
        }
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public void resetLang() {
        mLang = null;
    }

    public Locale getLocal() {
        try {
            int index = SettingHelper.getInstance().getIndexLang();
            String[] lang = mContext.getResources().getStringArray(R.array.entriesLanguage);
            String newLang = null;
            // Automatic mode: entry 0 is skipped below, and each later entry is compared with the
            // device language and three-letter country.
            if (index == 0) {
                String countryCode = null;
                String langCode = GalleryApplication.sDefaultLocale.getLanguage();
                try {
                    // getISO3Country can throw when no three-letter code exists; the country then
                    // stays null.
                    countryCode = GalleryApplication.sDefaultLocale.getISO3Country();
                } catch (Exception ignore) {

                }
                boolean isFound = false;
                if (TextUtils.isEmpty(mLang)) {
                    String[] entries = mContext.getResources().getStringArray(R.array.entriesLanguage);
                    for (int i = 1; i < entries.length; i++) {
                        newLang = entries[i];
                        Locale locale = getSettingLocale(newLang);
                        String lc = locale.getLanguage();
                        String cc = null;
                        try {
                            cc = locale.getISO3Country();
                        } catch (Exception ignore) {

                        }
                        // An entry without a country matches on language alone, so device en-US
                        // matches entry "en", while entry "pt-BR" needs both language pt and
                        // country BRA.
                        if (lc.equals(langCode) && (TextUtils.isEmpty(cc) || cc.equals(countryCode))) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        // With no match, entry 1 is used.
                        mLang = lang[1];
                    } else {
                        mLang = newLang;
                    }
                }
            } else {
                mLang = lang[index];
            }

            if (TextUtils.isEmpty(mLang)) mLang = "en";
            setLang(mLang);
            return getSettingLocale(mLang);
        } catch (Exception err) {

        }
        return new Locale("en");
    }

    /**
     * Splits on "-" into language and country: "zh-TW" gives Locale("zh", "TW"), and "fr" gives
     * Locale("fr").
     */
    public Locale getSettingLocale(String lang) {
        String[] parts = null;
        if (lang.contains("-")) {
            parts = lang.split("-");
        }
        if (parts == null) {
            return new Locale(lang);
        } else {
            return new Locale(parts[0], parts[1]);
        }
    }
}
