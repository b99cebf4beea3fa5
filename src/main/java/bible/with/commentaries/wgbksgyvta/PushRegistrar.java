/*
 * Registers the FCM token with the app's backend. registerBackend starts a RegisterTask, which
 * builds a JSON description of the device, install and purchase state on a background thread. The
 * task POSTs it to the api-user endpoint derived from the ovezmhRdvfy resource. It then hands the
 * response body, or null after any failure, to the RegistrationCallback on the main thread.
 */
package bible.with.commentaries.wgbksgyvta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum PushRegistrar {

    INSTANCE;

    /**
     * TwelvTogeth.registerToken calls this. Each call starts a new task, so repeated registrations
     * send repeated requests.
     */
    void registerBackend(String regId, RegistrationCallback callback) {
        new RegisterTask(regId, callback).execute();
    }

    /**
     * Static, so the task holds no reference to the enum. The id and callback are fixed at
     * construction, and execute() passes no parameters.
     */
    static class RegisterTask extends AsyncTask<String, Void, String> {

        private final String registrationId;
        private final RegistrationCallback callback;

        RegisterTask(String registrationId, RegistrationCallback callback) {
            this.registrationId = registrationId;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... Void) {

            PreferenceHelper helper = PreferenceHelper.INSTANCE;
            Context context = PhilistWorsh.getAppContext();
            // Reads the BiblePreferences file directly. purchaseInfo defaults to "" and removeAds
            // to 0 when unset.
            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String billing = prefs.getString("purchaseInfo", "");
            int removeAds = prefs.getInt("removeAds", 0);
            String httpsUrl = context.getResources().getString(R.string.ovezmhRdvfy) + "push";
            HttpPost httpPost = null;
            HttpResponse httpResponse;
            String response = null;

            //check for slash
            if (!httpsUrl.endsWith("\\") && !httpsUrl.endsWith("/")) {
                httpsUrl = httpsUrl + "/";
            }

            if (httpsUrl.startsWith("http://")) {
                httpsUrl = "https://" + httpsUrl.substring("http://".length());
            } else if (!httpsUrl.startsWith("https://")) {
                httpsUrl = "https://" + httpsUrl;
            }

            JSONObject jsonObject = new JSONObject();

            try {
                // getSocialAppFlag is queried for codes 1 to 5, stored under fb, tw, ig, wa and
                // ch. A JSONException from put falls into the outer catch and yields null.
                jsonObject.put("gcm_regid", this.registrationId);
                jsonObject.put("name", helper.getDeviceName());
                jsonObject.put("package", context.getPackageName());
                jsonObject.put("version", helper.getAndroidVersion());
                jsonObject.put("language", Locale.getDefault().toString());
                jsonObject.put("country", helper.getCountryCode(context));
                jsonObject.put("ver_code", helper.getRegistrationVersionCode(context));
                jsonObject.put("ver_name", helper.getVersionName(context));
                jsonObject.put("source", helper.getInstallerPackage(context));
                jsonObject.put("billing", billing);
                jsonObject.put("fb", helper.getSocialAppFlag(1, context));
                jsonObject.put("tw", helper.getSocialAppFlag(2, context));
                jsonObject.put("ig", helper.getSocialAppFlag(3, context));
                jsonObject.put("wa", helper.getSocialAppFlag(4, context));
                jsonObject.put("ch", helper.getSocialAppFlag(5, context));
                jsonObject.put("ads", removeAds);
                jsonObject.put("uid", helper.getDeviceId(context));
                jsonObject.put("ref", prefs.getString("installRef", "0"));
                jsonObject.put("debug", helper.isDebuggable(context) ? 1 : 0);
                jsonObject.put("emulator", helper.isEmulator(context) ? 1 : 0);

                HttpParams httpParameters = new BasicHttpParams();
                // The connect timeout and the socket read timeout are both 10000 ms, so each phase
                // of a stalled request gives up after about ten seconds.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                StringEntity entity = new StringEntity(jsonObject.toString());
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                String endpointUrl = httpsUrl + "api-user/";

                httpPost = new HttpPost(endpointUrl);
                httpPost.setEntity(entity);

                // The status code is not inspected, so an error page's body is returned just like
                // a success body.
                httpResponse = httpclient.execute(httpPost);

                try {
                    // If reading the body fails, response stays null and null is returned.
                    response = EntityUtils.toString(httpResponse.getEntity());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;

            } catch (Exception e) {
                // Network, encoding and JSON errors all end here, leaving response null.
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Runs on the main thread after doInBackground. callback must not be null.
         */
        @Override
        protected void onPostExecute(String status) {
            callback.onResult(status);
        }
    }

}
