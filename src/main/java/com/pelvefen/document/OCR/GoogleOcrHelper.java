/*
 * Sends one image file for text detection as an images:annotate request and returns the recognized
 * text on the main thread. recognize records the file path as the current request code and marks
 * the helper active. runRecognition then starts a 15-second timer and an Rx chain that encodes the
 * image on an io thread, posts it with OkHttp and parses the reply. A result that arrives in time
 * disposes the timer, and results for a path that is no longer current, or that arrive after
 * reset, are dropped. All state is static, so only the latest request is tracked.
 */
package com.pelvefen.document.OCR;

import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.ToastParams;
import com.pelvefen.document.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleOcrHelper {
    // Base64-encoded URL of the recognition endpoint
    public static volatile String encodedApiUrl = "";

    /**
     * Path of the newest request; a result carrying any other path is treated as stale.
     */
    private static String currentVerificationCode = "";
    /**
     * Pending 15-second timer; it is disposed before a new one starts, on reset, and when a live
     * result arrives.
     */
    private static Disposable timeoutDisposable;

    /**
     * Set by recognize and cleared by reset; while it is false, deliverResults ignores any result
     * that still comes back.
     */
    private static boolean active;

    /**
     * After this, later results are discarded as stale, and the disposed timer no longer shows the
     * timeout toast or calls the callback.
     */
    public static void reset() {
        active = false;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * The file path doubles as the request code passed back to callback, so a second call for
     * another file makes the first one's results stale. The URL is rebuilt from the current server
     * setting on every call and stored Base64-encoded for sendRequest to decode.
     */
    public static void recognize(String filePath, OcrCallback callback) {
        active = true;
        // The endpoint follows the server setting shared with the Tencent-style services.
        encodedApiUrl = Base64.encodeToString((OcrRecognizer.getServerUrl() + "/v1/images:annotate").getBytes(), Base64.NO_WRAP);
        currentVerificationCode = filePath;
        runRecognition(filePath, filePath, callback);
    }

    /**
     * The timer starts before the request, so the 15 seconds include image encoding. Each path in
     * the create block emits one list, which is empty for a stale request, a network failure or a
     * null body. observeOn moves that list to the main thread, where the stale check and the
     * callback run.
     */
    private static void runRecognition(String filePath, final String verificationCode, OcrCallback callback) {
        startTimeout(callback);
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) {
                // Skips encoding and network work for a request already superseded or reset;
                // deliverResults then drops the empty list as well.
                if (isStale(verificationCode)) {
                    emitter.onNext(new ArrayList<String>());
                    return;
                }
                String encoded = BitmapUtils.encodeImage(filePath);
                sendRequest(encoded, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // An empty list makes deliverResults call the callback with null lines.
                        emitter.onNext(new ArrayList<>());
                        Logger.warn("GoogleOCRUtil", "OCR failed " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body == null) {
                            emitter.onNext(new ArrayList<>());
                            return;
                        }
                        // string() reads the whole body on OkHttp's callback thread, before the
                        // result is moved to the main thread.
                        String bodyStr = body.string();
                        Logger.debug("GoogleOCRUtil", bodyStr);
                        emitter.onNext(parseText(bodyStr));
                    }
                });

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<String> lines) {
                        deliverResults(lines);
                    }

                    public void deliverResults(List<String> lines) {
                        // Only for the current request while active. Once a result arrives
                        // it disposes the pending timeout, so the timeout cannot also fire the
                        // callback.
                        if (!isStale(verificationCode)) {
                            if (timeoutDisposable != null) {
                                timeoutDisposable.dispose();
                                timeoutDisposable = null;
                            }
                            // An empty list, whether from a failure or from a reply without
                            // annotations, is reported as null lines.
                            if (lines.size() > 0) {
                                callback.onComplete(verificationCode, lines);
                            } else {
                                callback.onComplete(verificationCode, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Replaces any earlier timer. onSubscribe stores the new Disposable during subscribe, so reset
     * or a result can dispose it right away. After 15 seconds it logs an overtime event, shows the
     * timeout toast and calls back with an empty code and null lines. OcrTask's handler then
     * closes its progress dialog, but because the empty code does not match its path it shows
     * nothing more.
     */
    private static void startTimeout(OcrCallback callback) {
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }

        Observable.timer(15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timeoutDisposable = d;
                    }

                    @Override
                    public void onNext(Long tick) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (OcrTask.getMode() == OcrTask.modeCamera) {
                            Analytics.getInstance().trackEvents("cemera_googleocr_return", new AnalyticsEvent("cemera_googleocr_return", "overtime"));
                        } else {
                            Analytics.getInstance().trackEvents("editor_googleocr_return", new AnalyticsEvent("editor_googleocr_return", "overtime"));
                        }
                        ToastUtils.showToast(LeApplication.getInstance(), R.string.ocr_time_out, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
                        // The request itself keeps running; if its result arrives later and is not
                        // stale, it is still delivered to callback.
                        callback.onComplete("", null);
                    }
                });

    }


    /**
     * Example: after recognize("a.jpg") and then recognize("b.jpg"), a result for "a.jpg" is stale
     * because the codes differ; after reset, every result is stale.
     */
    private static boolean isStale(String verificationCode) {
        return !currentVerificationCode.equals(verificationCode) || !active;
    }


    /**
     * A fresh client is built per call, and NO_PROXY ignores any system proxy. The body takes the
     * form {"requests":[{"image":{"content":<base64>},"features":[{"type":"TEXT_DETECTION"}]}]}.
     * enqueue returns at once, and callback later runs on an OkHttp worker thread.
     */
    private static void sendRequest(String encodedContent, Callback callback) {

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .proxy(Proxy.NO_PROXY)
                .build();
        JSONObject jsonContent = new JSONObject();
        try {
            JSONObject requestJsonObj = new JSONObject();

            JSONObject photoJsonObj = new JSONObject();
            photoJsonObj.put("content", encodedContent);
            requestJsonObj.put("image", photoJsonObj);

            JSONObject featureJson = new JSONObject();
            featureJson.put("type", "TEXT_DETECTION");
            JSONArray requestFeatures = new JSONArray();
            requestFeatures.put(0, featureJson);
            requestJsonObj.put("features", requestFeatures);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0, requestJsonObj);

            jsonContent.put("requests", jsonArray);
            Logger.debug("GoogleOCRUtil", "request json-----:" + jsonContent.toString());
        } catch (JSONException e) {
            Logger.error("GoogleOCRUtil", e);
            callback.onFailure(null, null);
            return;
        }
        String url = new String(Base64.decode(encodedApiUrl, Base64.DEFAULT));
        okHttpClient
                .newCall(new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonContent.toString()))
                        .build())
                .enqueue(callback);
    }

    /**
     * Keeps only the first textAnnotations entry, so the list has at most one item. Returns an
     * empty list for empty input, when there are no annotations or when the JSON has a different
     * shape.
     */
    private static ArrayList<String> parseText(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        ArrayList<String> lines = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("responses");
            // Only the first response is read. For example,
            // {"responses":[{"textAnnotations":[{"description":"Hi\nthere"},{"description":"Hi"}]}]}
            // yields ["Hi\nthere"]. In Cloud Vision that first entry holds the full detected text,
            // line breaks included.
            jsonArray = jsonArray.getJSONObject(0).getJSONArray("textAnnotations");
            if (jsonArray.length() >= 1) {
                String description = jsonArray.getJSONObject(0).getString("description");
                lines.add(description);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Receives the request's file path (empty on timeout) and the recognized text, or null when
     * nothing was recognized.
     */
    public interface OcrCallback {
        void onComplete(String verificationCode, List<String> lines);
    }
}
