/*
 * Sends text to a remote translation service and returns the translated lines on the main thread.
 * translate records the text as current and marks work in progress. request then starts a
 * 15-second timeout and, on an io thread, builds the form parameters, signs them and posts them
 * with OkHttp. The response is parsed into a list and handed to the callback, unless translate was
 * called again with other text or cancel ran, which makes the result stale. All state is static
 * and shared, so only the latest translation is delivered.
 */
package com.pelvefen.document.translate;

import android.text.TextUtils;
import android.view.Gravity;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.OCR.OcrRecognizer;
import com.pelvefen.document.R;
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
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentTranslator {

    /**
     * Set by translate and cleared only by cancel; delivering a result leaves it set.
     */
    private static boolean inProgress = false;
    /**
     * Text of the latest translate call, compared with each request's own text to spot stale
     * results.
     */
    private static String currentText = "";
    /**
     * The single pending timeout timer; startTimeout disposes any previous one before creating a
     * new one.
     */
    private static Disposable timeoutDisposable;
    private static Random random = new Random();

    /**
     * Receives the requested text with the translated lines, or with null when nothing was
     * produced; a timeout instead delivers an empty text and null.
     */
    public interface TranslateCallback{
        void onResult(String text, List<String> result);
    }
    /**
     * Clears the flag and disposes the pending timeout. A request already sent still finishes, but
     * deliverResult drops its result.
     */
    public static void cancel(){
        inProgress = false;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }
    /**
     * Flag and text are set before the request, so this request passes its stale checks and any
     * earlier request now fails them.
     */
    public static void translate(String text, String source, String target, TranslateCallback callback) {
        inProgress = true;
        currentText = text;
        request(text, source, target, text, callback);
    }

    /**
     * text is what gets sent and requestText is what staleness is judged by; translate passes the
     * same string for both.
     */
    private static void request(String text, String source, String target, final String requestText, final TranslateCallback callback) {
        startTimeout(callback);

        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) {

                // Checked before and after building the parameters so a cancel or a newer text
                // skips the network call; the empty list emitted then is dropped by deliverResult
                // because the request is still stale.
                if (isStale(requestText)) {
                    emitter.onNext(new ArrayList<>());
                    return;
                }
                HashMap<String, String> map = buildParams(text, source, target);
                if (isStale(requestText)) {
                    emitter.onNext(new ArrayList<>());
                    return;
                }

                // OkHttp invokes these methods on its own thread; observeOn still moves the
                // emitted list to the main thread.
                sendRequest(map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure becomes an empty list, which reaches the callback as
                        // null if the request is still current.
                        emitter.onNext(new ArrayList<>());
                        Logger.error("TencenTranslateUtil", "OCR failed " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            emitter.onNext(new ArrayList<>());
                            return;
                        }
                        // The body is read in full as a string before parsing.
                        String content = responseBody.string();
                        Logger.debug("TencenTranslateUtil", content);
                        emitter.onNext(parseResult(content));
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<String> runResult) {
                deliverResult(runResult);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            // Drops results that arrive after cancel or for an older text. Otherwise it stops the
            // timeout and passes requestText with the list, or with null when the list is empty.
            public void deliverResult(List<String> result) {
                if (isStale(requestText)){
                    return;
                }
                if (timeoutDisposable != null) {
                    timeoutDisposable.dispose();
                    timeoutDisposable = null;
                }
                if (result.size() > 0) {
                    callback.onResult(requestText, result);
                } else {
                    callback.onResult(requestText, null);
                }
            }
        });
    }


    /**
     * Returns an empty list for empty content, when "ret" is missing or non-zero or when the JSON
     * cannot be parsed. Otherwise it returns target_text split on "@", so "Hello@World" gives
     * ["Hello", "World"].
     */
    private static ArrayList<String> parseResult(String content) {
        if (TextUtils.isEmpty(content)) {
            return new ArrayList<>();
        }
        ArrayList<String>targetText = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(content);
            int ret = obj.optInt("ret", -1);
            if(ret!=0){
                return new ArrayList<>();
            }
            JSONObject dataObj = obj.optJSONObject("data");
            String text = dataObj.optString("target_text");
            Logger.debug("+++++++",text);
            targetText.addAll(Arrays.asList(text.split("@")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return targetText;
    }

    /**
     * Stores the timer's disposable in onSubscribe so cancel, deliverResult or the next request
     * can stop it. If the timer completes after 15 seconds, a centred toast is shown and the
     * callback gets an empty text and null; this path does not check staleness.
     */
    private static void startTimeout(final TranslateCallback callback) {
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        Observable.timer(15L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timeoutDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        ToastUtils.showToast(LeApplication.getInstance(), R.string.ocr_time_out,
                                new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
                        callback.onResult("", null);
                    }
                });
    }

    // A response is stale once a newer text was submitted or translation was cancelled
    private static boolean isStale(String text) {
        return !currentText.equals(text) || !inProgress;
    }

    /**
     * Collects the request fields: app id, an 8-character nonce, the time in whole seconds, and
     * the source and target codes. Text longer than 500 characters is cut to its first 500, so a
     * 1200-character text sends characters 0 to 499.
     */
    private static HashMap<String, String> buildParams(String text, String source, String target) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", "YOUR_APP_ID");
        map.put("nonce_str", randomString(8));
        map.put("time_stamp", (System.currentTimeMillis() / 1000) + "");
        map.put("text", text.length() > 500 ? text.substring(0, 500) : text);

        map.put("source", source);
        map.put("target", target);
        return map;
    }

    /**
     * Builds a fresh client without a proxy for each request, and a form body of every parameter
     * plus the signature. A null signature returns without sending or calling back, leaving only
     * the timeout to end the request; an IOException from sign reports failure through the
     * callback with null arguments. enqueue sends asynchronously.
     */
    private static void sendRequest(HashMap<String, String> map, Callback callback) {
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .proxy(Proxy.NO_PROXY)
                .build();
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySet = map.keySet();
        for (String k : keySet) {
            builder.add(k, map.get(k));
        }
        try {
            String sign = sign(map);
            if (sign == null) {
                return;
            }
            builder.add("sign", sign);
        } catch (IOException e) {
            callback.onFailure(null, null);
            return;
        }
        FormBody body = builder.build();

        Request request = new Request.Builder()
                .url(OcrRecognizer.getServerUrl() + "/fcgi-bin/nlp/nlp_texttranslate")
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Each character is, with equal chance, an uppercase letter, a lowercase letter or a digit;
     * the rounded Math.random expressions give codes 65 to 90 and 97 to 122, with the end letters
     * half as likely as the rest. The result always has exactly length characters.
     */
    public static String randomString(int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            switch (random.nextInt(3)) {
                case 0:
                    sb.append(String.valueOf((char) Math.round(Math.random() * 25 + 65)));
                    break;
                case 1:
                    sb.append((char) Math.round(Math.random() * 25 + 97));
                    break;
                case 2:
                    sb.append(String.valueOf(random.nextInt(10)));
                    break;
            }
        }
        return sb.toString();
    }

    // MD5 digest as 32 uppercase hex characters
    private static String md5(String sourceStr) {
        String result = null;
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on it.
            byte[] source = sourceStr.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte[] digest = md.digest();
            char[] str = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                // Each byte gives two hex digits, high nibble first; the mask after the unsigned
                // shift drops the sign extension, so byte 0xAB (-85) becomes "AB". Any exception
                // returns null.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    // Signs the parameters sorted by key, URL-encoded and followed by the app key
    private static String sign(HashMap<String, String> map) throws IOException {

        // A TreeMap copy orders the keys alphabetically. Entries with a null or blank value, a
        // blank key or the key "sign" are skipped; values are trimmed and URL-encoded, so
        // source=en and text "a b" give "source=en&text=a+b" before the app key pair is appended.
        Set<Map.Entry<String, String>> entrySet = new TreeMap<>(map).entrySet();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet) {
            if (entry.getValue() != null && !"".equals(entry.getKey().trim()) && !"sign".equals(entry.getKey().trim()) && !"".equals(entry.getValue().trim())) {
                Logger.debug("00000000", entry.getKey() + "=" + entry.getValue());
                builder.append(entry.getKey().trim()).append("=").append(URLEncoder.encode(entry.getValue().trim(), "UTF-8")).append("&");
            }
        }
        // The trailing "&" is removed and the key pair added only when at least one entry was
        // written; otherwise the empty string is hashed.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1).append("&app_key=YOUR_APP_KEY");
        }
        try {
            String sign = md5(builder.toString());
            Logger.debug("TencenTranslateUtil", "sign:" + sign);
            return sign;
        } catch (Exception e) {
            return null;
        }
    }
}
