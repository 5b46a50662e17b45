/*
 * Sends templated e-mails through the Mailgun HTTP API. sendResetCode and sendAccessCode put a
 * template name and its v: variables into a map and start a SendEmail task. That task calls
 * onSending on the main thread, then in the background adds sender, recipient and subject, may
 * replace the API base URL and key with values from the remote config JSON, and posts the map as a
 * form. The listener then gets onSuccess for a non-empty response body and onFailed otherwise.
 */
package mobi.meldalio.quikpic.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.helper.SettingHelper;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class MailGun {
    /**
     * Posts params as a URL-encoded form to url with basic authentication "api:" + privateKey and
     * returns the response body, or null when the request fails or the answer is not 2xx.
     */
    public String postRequest(String url, HashMap<String, String> params, String privateKey) {
        if(TextUtils.isEmpty(url)){
            return null;
        }

        try {
            StringBuilder form = new StringBuilder();
            // Joins URL-encoded pairs with "&" in the map's iteration order; for example, key "to"
            // and value "a b" become "to=a+b".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Basic auth with user "api" and the key as password; NO_WRAP keeps the Base64 text
            // free of line breaks, which a header value cannot contain.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(("api:" + privateKey).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Integer division groups statuses by hundreds: 201 gives 2 and passes, while 401
            // gives 4 and returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The task calls these on the main thread: onSending before the request, then exactly one of
     * onSuccess or onFailed.
     */
    public interface OnSendMailListener {
        void onSending();

        void onSuccess();

        void onFailed();
    }

    public void sendResetCode(Context context, String to, String code, OnSendMailListener listener) {
        String template = "resetpassword";
        HashMap<String, String> hash = new HashMap<>();
        String subject = context.getString(R.string.reset_code);
        String title = context.getString(R.string.reset_password).toUpperCase();
        String message = context.getString(R.string.mgs_mail_reset_code_sum);
        // The localized label is prefixed and the whole line is upper-cased; for example, label
        // "Code" and code "ab12" give "CODE: AB12".
        code = context.getString(R.string.code) + ": " + code;
        code = code.toUpperCase();
        hash.put("template", template);
        hash.put("v:title", title);
        hash.put("v:message", message);
        hash.put("v:code", code);
        // No plain-text message is passed because the template map carries the content.
        new SendEmail(to, subject, null, hash, listener).execute();
    }

    public void sendAccessCode(Context context, String to, String code, OnSendMailListener listener) {
        String template = "accesscode";
        HashMap<String, String> hash = new HashMap<>();
        String subject = context.getString(R.string.access_code);
        String title = context.getString(R.string.welcome_to_QuikPic);
        String message = context.getString(R.string.mgs_mail_access_code_sum);
        code = context.getString(R.string.code) + ": " + code;
        code = code.toUpperCase();
        hash.put("template", template);
        hash.put("v:title", title);
        hash.put("v:message", message);
        hash.put("v:code", code);
        new SendEmail(to, subject, null, hash, listener).execute();
    }

    private class SendEmail extends AsyncTask<Void, Void, Void> {
        public HashMap<String, String> hashMap;
        public String email;
        public String response;
        public String subject;
        public String message;
        public OnSendMailListener onSendMailListener;

        public SendEmail(String email, String subject, String message, HashMap<String, String> hashMap, OnSendMailListener onSendMailListener) {
            this.hashMap = hashMap;
            this.subject = subject;
            this.message = message;
            this.onSendMailListener = onSendMailListener;
            this.email = email;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            onSendMailListener.onSending();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Without a variables map, the message text is sent as the plain body instead.
            if (hashMap == null) {
                hashMap = new HashMap<>();
                hashMap.put("text", message);
            }
            String sender = "Example App <noreply@photoapp.example>";
            hashMap.put("from", sender);
            hashMap.put("to", email);
            hashMap.put("subject", subject);
            String baseUrl = "https://api.mailgun.net/v3/mail.photoapp.example/messages";
            String privateKey = "YOUR_MAILGUN_API_KEY";
            // The config fetch runs on every send. If it fails, is not JSON or lacks a mailgun
            // object, the built-in URL and key are used. baseUrl is assigned before apiKey is
            // read, so a config with only baseUrl changes the URL but keeps the built-in key.
            String url = SettingHelper.getInstance().getConfigUrl();
            String json = HttpConnectUtils.getsInstance().get(url);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.has("mailgun")) {
                        JSONObject mailObject = object.getJSONObject("mailgun");
                        baseUrl = mailObject.getString("baseUrl");
                        privateKey = mailObject.getString("apiKey");
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            response = postRequest(baseUrl, hashMap, privateKey);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Success is judged only by a non-empty body, which postRequest returns only for a 2xx
            // answer.
            if (!TextUtils.isEmpty(response)) {
                onSendMailListener.onSuccess();
            } else {
                onSendMailListener.onFailed();
            }
        }
    }
}
