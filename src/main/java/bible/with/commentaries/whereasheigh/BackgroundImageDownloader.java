/*
 * Fetches a comma-separated list of image ids from a server and downloads at most two images that
 * are not already present, saving each as a private app file. doInBackground only queues the list
 * request. Volley's response callback then filters the ids with parseNewImageNames, and
 * downloadImages queues one ImageRequest per kept name. Each of those requests hands its bitmap to
 * saveImage. A static RequestQueue is created lazily and shared by every instance. Network errors
 * are ignored, while parse and save errors are reported through AnalyticsTracker.
 */
package bible.with.commentaries.whereasheigh;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.rejoixrmkf.JudgmenStumbli;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundImageDownloader extends AsyncTask<Void, Void, Void> {

    private final PreferenceHelper preferenceHelper = PreferenceHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /** One request queue serves the list and the images of every run. */
    private static RequestQueue queue;
    /**
     * Held weakly so that this task does not keep the passed activity from being collected.
     */
    public final WeakReference<JudgmenStumbli> activityRef;

    public BackgroundImageDownloader(JudgmenStumbli context){
        activityRef = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void...voids) {

        // Passes the application context instead of the activity, so the queued callbacks never
        // capture it. The method returns as soon as the request is queued.
        requestImageList(PhilistWorsh.getAppContext());

        return null;
    }

    /**
     * Reads the "img" field, splits it on commas and prefixes each id with "img_". For example,
     * {"img":"12,15"} yields img_12 and img_15. A name is kept only if it is not bundled and no
     * .jpg or .nomedia file with that name exists. Malformed JSON, an empty object or a missing
     * field gives an empty list.
     */
    public ArrayList<String> parseNewImageNames(Context context, String response){
        JSONObject dataResponse;
        String images = null;
        String imgName = "img_";
        ArrayList<String> imagesList = new ArrayList<>();

        try {
            dataResponse = new JSONObject(response);
            if( dataResponse.length() != 0 ) {
                try {
                    images = String.valueOf(dataResponse.get("img"));
                } catch (JSONException e) {
                    analytics.logEvent(context, "Save img", "Parse json img", "Error: " + e);
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            analytics.logEvent(context, "Save img", "Parse json img", "Error: " + e);
            e.printStackTrace();
        }

        if( images != null && !images.equals("") ){
            String[] imageIds = images.split(",");
            if( imageIds.length > 0 ) {
                for (String element : imageIds) {
                    String item = imgName + element;

                    if( !preferenceHelper.isBundledImage(context, item ) && !preferenceHelper.fileExists(context, item + ".jpg" ) && !preferenceHelper.fileExists(context, item + ".nomedia") ) {
                        imagesList.add(item);
                    }
                }
            }
        }

        return imagesList;
    }

    private void requestImageList(final Context context){
        if(preferenceHelper.isNetworkAvailable(context)) {

            // The list endpoint is this string resource followed by push/img/. Each image is
            // fetched from the same path plus the name and .jpg.
            String url =  context.getResources().getString(R.string.ovezmhRdvfy) + "push/img/";

            StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {

                    try {
                        // Re-read the ISO-8859-1 decoded response as UTF-8
                        String roundtrip = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                        downloadImages(context, parseNewImageNames(context, roundtrip));
                    } catch (UnsupportedEncodingException e) {
                        analytics.logEvent(context, "Save img", "Find img", "Error: " + e);
                        e.printStackTrace();
                    }

                }, error -> {

                }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("request", preferenceHelper.getRequesterId());
                    params.put("from", context.getPackageName());
                    return params;
                }
            };

            request.setTag(this);
            if (queue == null) queue = Volley.newRequestQueue(context);
            queue.add(request);
        }
    }

    private void downloadImages(final Context context, ArrayList<String> images){
        if(preferenceHelper.isNetworkAvailable(context)) {
            // possibleImages caps each run at two downloads. limit starts at 1 and is checked
            // before each request, so with five names the first two are queued and the loop breaks
            // on the third. Null or empty names are skipped without counting.
            int possibleImages = 2;
            if (queue == null) queue = Volley.newRequestQueue(context);
            int limit = 1;

            for (String image : images) {
                if(image != null && !image.equals("")) {
                    if(limit <= possibleImages) {
                        String imageUrl = context.getResources().getString(R.string.ovezmhRdvfy) + "push/img/" + image + ".jpg";
                        Request<Bitmap> request = createImageRequest(context, imageUrl);

                        request.setTag(this);
                        queue.add(request);

                        limit++;
                    } else{
                        break;
                    }
                }
            }
        }
    }

    /**
     * Decodes the image to fit within 1080 by 1080 pixels in RGB_565. On success it passes the
     * last path segment of the URL, such as img_12.jpg, as the file name.
     */
    private ImageRequest createImageRequest(final Context context, final String imageUrl){
        return new ImageRequest(imageUrl, response -> {
            String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
            saveImage(context, response, fileName);
        }, 1080, 1080, null, Bitmap.Config.RGB_565, error -> {

        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("request", preferenceHelper.getRequesterId());
                params.put("from", context.getPackageName());
                return params;
            }
        };
    }

    private void saveImage(Context context, Bitmap bitmap, String name){
        // Every "jpg" becomes "nomedia", so img_12.jpg is stored as img_12.nomedia even though the
        // file holds JPEG data at quality 85. An empty name falls back to the package name plus
        // randomBetween(1, 10000).
        String imageName = name.replace("jpg", "nomedia");
        if (imageName.equals("")){
            imageName = context.getPackageName() + "-" + PreferenceHelper.INSTANCE.randomBetween(1, 10000) + ".nomedia";
        }

        if( !preferenceHelper.isBundledImage(context, imageName) && !preferenceHelper.fileExists(context, imageName + ".jpg" ) && !preferenceHelper.fileExists(context, imageName + ".nomedia") ) {
            try {
                // MODE_PRIVATE writes into the app's internal files directory and replaces any
                // file with the same name.
                OutputStream fos = context.openFileOutput(imageName, Context.MODE_PRIVATE);
                if (fos != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.close();
                }
            } catch (Exception e) {
                analytics.logEvent(context, "Save img", "Save img", "Error: " + e);
                System.err.println(e);
            }
        }
    }
}
