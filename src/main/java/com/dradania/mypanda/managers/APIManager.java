/*
 * Sends HTTP requests built from two service base addresses, which are read once from string
 * resources. postDanger and getFeed build a URL and an optional JSON body, then hand a parser to
 * request. request runs send and the parser on a new thread. It posts the result, or an Error, to
 * the callback through a main-looper Handler. The instance is shared and is created on the first
 * getInstance call.
 */
package com.dradania.mypanda.managers;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dradania.mypanda.R;
import com.dradania.mypanda.model.NewsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Talks to the report and page services, whose base addresses are settings. Each request runs on
 * a background thread and its callback on the main thread.
 */
public class APIManager {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Created by the first getInstance call; contexts passed in later calls are not used.
     */
    private static APIManager mInstance;

    private final String mReportServiceURL;
    private final String mPageServiceURL;

    public interface Callback<T> {
        void OnSucceed(T result);

        void OnFailed(Error error);
    }

    public static class Error {
        public final String message;

        Error(String message) {
            this.message = message;
        }
    }

    /**
     * Package-private, so that other managers such as NavigationManager can pass their own parsers
     * to request.
     */
    interface ResponseParser<T> {
        T parse(String response) throws JSONException;
    }

    public static APIManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new APIManager(context);
        }
        return mInstance;
    }

    private APIManager(Context context) {
        mReportServiceURL = context.getString(R.string.report_service_url);
        mPageServiceURL = context.getString(R.string.page_service_url);
    }

    /**
     * Reports a danger of the given type at the location; the service answers with the stored
     * report.
     */
    public void postDanger(int dangerTypeId, Location location, Callback<JSONObject> callback) {
        String body;
        try {
            // Produces a body such as {"type":2,"latitude":48.85,"longitude":2.35}.
            body = new JSONObject().put("type", dangerTypeId).put("latitude", location.getLatitude()).put("longitude", location.getLongitude()).toString();
        } catch (JSONException e) {
            // This failure is reported at once on the calling thread, unlike the failures from
            // request, which come through the main looper.
            callback.OnFailed(new Error(e.getMessage()));
            return;
        }
        // Addresses are joined by plain concatenation, so the setting must end with a slash for
        // "dangers" to be its own path segment.
        request("POST", mReportServiceURL + "dangers", body, new ResponseParser<JSONObject>() {
            @Override
            public JSONObject parse(String response) throws JSONException {
                return new JSONObject(response);
            }
        }, callback);
    }

    /**
     * The posts of a page, in the order the page service gives them.
     */
    public void getFeed(String pageId, Callback<ArrayList<NewsItem>> callback) {
        // Uri.encode escapes characters such as "/" in the id, which keeps it a single path
        // segment; the fields parameter limits what each post holds.
        String url = mPageServiceURL + Uri.encode(pageId) + "/posts?fields=id,message,from,created_time,attachments";
        request("GET", url, null, new ResponseParser<ArrayList<NewsItem>>() {
            @Override
            public ArrayList<NewsItem> parse(String response) throws JSONException {
                // The answer must be an object with a data array; any JSONException while reading
                // one post fails the whole feed.
                JSONArray posts = new JSONObject(response).getJSONArray("data");
                ArrayList<NewsItem> news = new ArrayList<>();
                for (int i = 0; i < posts.length(); i++) {
                    news.add(NewsItem.newsItemFromJSONObject(posts.getJSONObject(i)));
                }
                return news;
            }
        }, callback);
    }

    /**
     * Sends the request and parses its answer on a background thread, then calls back on the main
     * thread: OnFailed when the request fails, the status is not 2xx or the answer can't be read.
     */
    <T> void request(final String method, final String url, final String body, final ResponseParser<T> parser, final Callback<T> callback) {
        // The Handler is bound to the main looper, so callbacks reach the main thread whichever
        // thread calls request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both the network call and the parsing run on the background thread; only the
                    // callback is posted.
                    final T result = parser.parse(send(method, url, body));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.OnSucceed(result);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // toString gives the exception's class name followed by its message.
                    final Error error = new Error(e.toString());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.OnFailed(error);
                        }
                    });
                }
            }
        }).start();
    }

    private static String send(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Only requests with a body write one, sent with a UTF-8 JSON content type; GET calls
            // pass null.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 404 gives 4
            // and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP status " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies up to 4096 bytes at a time until read returns -1 at the end of the stream.
            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                response.write(buffer, 0, count);
            }
            in.close();
            // The answer is decoded as UTF-8, whatever charset the server names.
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
