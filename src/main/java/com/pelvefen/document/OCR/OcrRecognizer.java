/*
 * Sends one image to a remote OCR service and delivers the recognized text blocks, each with its
 * first bounding box, to a callback on the main thread. recognize records the path and sets
 * running; requestOcr then starts a 15-second timer and, on an io thread, builds the form
 * parameters (nonce, timestamp, Base64 image), signs them and posts them with OkHttp, parsing the
 * JSON reply into TencentOcrResult items. The static fields are shared by every call, so only the
 * newest recognize is live: a result for an older path, or one arriving after stop, is dropped. A
 * result that is delivered disposes the pending timer; if the timer completes first, the callback
 * gets an empty path and null.
 */
package com.pelvefen.document.OCR;

import android.text.TextUtils;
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
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrRecognizer {
    /**
     * Path of the newest recognize call; isStale compares each request's path with it.
     */
    private static String currentImagePath = "";
    /**
     * Handle of the pending timeout, stored in the timer's onSubscribe and set to null after each
     * dispose so it is never disposed twice.
     */
    private static Disposable timeoutDisposable;
    private static Random random = new Random();
    /**
     * Set by recognize and cleared by stop; isStale treats false as stale.
     */
    private static boolean running;

    /**
     * Base address of the recognition and translation server, read from the system property
     * "ocr.server" on each request. The service paths are appended to it.
     */
    public static String getServerUrl() {
        return System.getProperty("ocr.server", "https://api.ai.qq.com");
    }

    /**
     * Only the result handler and isStale read this flag. A pending 15-second timer is disposed,
     * so a stopped recognition reports nothing.
     */
    public static void stop() {
        running = false;
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * State is set before requestOcr so that the isStale checks inside it see this path as
     * current. The same path serves as the file to encode and as the key returned to the callback.
     */
    public static void recognize(final String path, final RecognizeCallback callback) {
        running = true;
        currentImagePath = path;
        requestOcr(path, path, callback);
    }



    /**
     * imagePath is the file that is read and encoded; path is the key used by isStale and passed
     * to the callback. The timer starts before any work, so slow encoding counts toward the 15
     * seconds.
     */
    private static void requestOcr(final String imagePath, final String path, final RecognizeCallback callback) {
        startTimeout(callback);
        Observable.create(new ObservableOnSubscribe<List<TencentOcrResult>>() {

            @Override
            public void subscribe(final ObservableEmitter<List<TencentOcrResult>> emitter) throws Exception {
                // Checked before the file is encoded, which is the slow step.
                if(isStale(path)) {
                    emitter.onNext(new ArrayList<>());
                    return;
                }

                HashMap<String, String> map = buildParams(imagePath);
                // Checked again after encoding, so no request goes out for an image that was
                // replaced or stopped in the meantime.
                if(isStale(path)) {
                    emitter.onNext(new ArrayList<>());
                    return;
                }

                // The request is queued asynchronously, so the OkHttp callbacks call onNext from
                // OkHttp's own thread, not from the io thread. Each subscription emits at most one
                // list and never completes.
                sendRequest(map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // An empty list reaches the callback as a failure at once; a null item
                        // would become an Rx error that nothing reports.
                        emitter.onNext(new ArrayList<TencentOcrResult>());
                        Logger.error("TencentOCRUtil", "OCR failed "+e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (body == null) {
                            emitter.onNext(new ArrayList<TencentOcrResult>());
                            return;
                        }
                        // Reads the whole body into memory; an IOException here leaves onNext
                        // uncalled.
                        String responseStr = body.string();
                        Logger.debug("TencentOCRUtil", responseStr);

                        // Empty text makes parseResponse return an empty list, which takes the
                        // same path as a failure.
                        ArrayList<TencentOcrResult> result = parseResponse(responseStr);
                        emitter.onNext(result);
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TencentOcrResult>>() {
                    @Override
                    public void onComplete() {

                    }
                    // An exception thrown inside subscribe, for example by buildParams, ends here
                    // with no callback; only the 15-second timer then reports.
                    @Override
                    public void onError(Throwable e) {

                    }
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<TencentOcrResult> result) {
                        // After stop() or a newer recognize(), a late result is dropped and the
                        // callback is never called.
                        if(isStale(path))
                            return;
                        // Disposing the timer keeps it from reporting a timeout after this result
                        // has been delivered.
                        if(timeoutDisposable!=null) {
                            timeoutDisposable.dispose();
                            timeoutDisposable = null;
                        }
                        // Empty and text-free results reach the callback as null.
                        if(result.size()>0) {
                            callback.onComplete(path, result);
                        }
                        else {
                            callback.onComplete(path, null);
                        }
                    }
        });
    }
    /**
     * Expects data.item_list entries that hold itemstring and itemcoord[{x,y,width,height}]. A
     * missing key throws JSONException, and the items parsed before it are kept. Null or empty text
     * gives an empty list.
     */
    private static ArrayList<TencentOcrResult> parseResponse(String txt){
        if(TextUtils.isEmpty(txt)){return new ArrayList<TencentOcrResult>();}
        ArrayList<TencentOcrResult> list = new ArrayList<TencentOcrResult>();
        try {
            JSONObject respJson = new JSONObject(txt);
            // The value is not kept, but a reply without msg throws here, so parsing stops before
            // any item is read.
            respJson.getString("msg");
            JSONObject dataJson = respJson.getJSONObject("data");
            JSONArray item_list = dataJson.getJSONArray("item_list");
            for (int i = 0; i < item_list.length(); i++) {
                JSONObject o = item_list.getJSONObject(i);
                String itemstring = o.getString("itemstring");
                JSONArray itemcoord = o.getJSONArray("itemcoord");
                // Only the first rectangle of itemcoord is used.
                if(itemcoord!=null && itemcoord.length()>0){
                    JSONObject rectJson = itemcoord.getJSONObject(0);
                    int x = rectJson.getInt("x");
                    int y = rectJson.getInt("y");
                    int width = rectJson.getInt("width");
                    int height = rectJson.getInt("height");
                    // 获取到返回的文本块内容以及其坐标
                    TencentOcrResult ocrResult = new TencentOcrResult(x, y, width, height, itemstring);
                    list.add(ocrResult);
                }
                else{
                    // An item with an empty itemcoord keeps its text with a zero rectangle.
                    TencentOcrResult ocrResult = new TencentOcrResult(0, 0, 0, 0, itemstring);
                    list.add(ocrResult);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Any earlier timer is disposed first, so only the latest request's timeout can fire.
     */
    private static void startTimeout(final RecognizeCallback callback) {
        if(timeoutDisposable!=null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        Observable.timer(15L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
            @Override public void onSubscribe(Disposable d) {
                // onSubscribe runs during subscribe, so the handle is stored before startTimeout
                // returns.
                timeoutDisposable = d;
            }
            @Override public void onNext(Long value) {}
            @Override public void onError(Throwable e) {}

            @Override
            public void onComplete() {
                // The current OcrTask mode decides which analytics event records the timeout.
                if(OcrTask.getMode() == OcrTask.modeCamera){
                    Analytics.getInstance().trackEvents("cemera_ocr_return",
                            new AnalyticsEvent("cemera_ocr_return","overtime"));
                }else{
                    Analytics.getInstance().trackEvents("editor_ocr_return",new AnalyticsEvent("editor_ocr_return","overtime"));
                }
                ToastUtils.showToast(LeApplication.getInstance(), R.string.ocr_time_out, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
                // The callback gets an empty path instead of the request path; running stays true.
                callback.onComplete("", null);
            }
        });
    }

    /**
     * result is null when the request failed, found no text or timed out; imagePath is the request
     * path, or an empty string after a timeout.
     */
    public interface RecognizeCallback {
        void onComplete(String imagePath, List<TencentOcrResult> result);
    }


    // true when recognition was stopped or a newer image replaced this one
    private static boolean isStale(String path) {
        return !currentImagePath.equals(path)|| !running;
    }

    // ====================Tencent========================

    /**
     * 组装请求包
     */
    private static HashMap<String, String> buildParams(String file) {
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", "YOUR_APP_ID");
        // Eight characters from randomString, so repeated requests carry different nonces.
        params.put("nonce_str", randomString(8));
        // Seconds since the epoch, sent as a decimal string.
        params.put("time_stamp", System.currentTimeMillis()/1000 + "");
        String image = BitmapUtils.toBase64(file);
        Logger.debug("TencentOCRUtil","base64编码：" + image);
        params.put("image", image);
        return params;
    }

    private static void sendRequest(HashMap<String, String> params, Callback callback){

        // A new client for each request; NO_PROXY sends it directly even when a system proxy is
        // configured.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .proxy(Proxy.NO_PROXY)
                .build();

        //采用post方式发送请求
        FormBody.Builder body = new FormBody.Builder();
        // Every parameter goes into the form unchanged; the signature is added after them as the
        // field sign.
        for (String key : params.keySet()) {
            body.add(key, params.get(key));
        }
        try {
            // The signature covers the same map that was just added to the form, so the two must
            // not diverge.
            String sign = signParams(params);
            if(sign == null){
                return;
            }
            body.add("sign", sign);
        } catch (IOException e) {
            callback.onFailure(null, null);
            return;
        }
        FormBody formBody = body.build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(getServerUrl() + "/fcgi-bin/ocr/ocr_generalocr")
                .post(formBody);
        // enqueue returns at once; OkHttp invokes the callback from its dispatcher thread.
        client.newCall(requestBuilder.build()).enqueue(callback);

    }

    /**
     * Each character comes from one of three classes picked with equal chance by nextInt(3);
     * Math.round makes the first and last letters of each range half as likely as the others.
     */
    public static String randomString(int length) {
        StringBuffer buffer = new StringBuffer();

        int range = 0;
        for (int i = 0; i < length; i++) {
            range = random.nextInt(3);
            switch (range) {
                case 0:
                    // A-Z
                    buffer.append(String.valueOf((char) Math.round(Math.random() * 25 + 65)));
                    break;
                case 1:
                    // a-z
                    buffer.append(String.valueOf((char) Math.round(Math.random() * 25 + 97)));
                    break;
                case 2:
                    // 0-9
                    buffer.append(String.valueOf(random.nextInt(10)));
                    break;
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 uppercase hex
     * digits, or null if anything throws.
     */
    private static String md5Hex(String param) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] btInput = param.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            final int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                // A byte is sign-extended when promoted to int, so the mask is needed: 0xAB
                // becomes 0xFFFFFFAB, and >>> 4 then & 0xf gives 0xA, the character A; the low
                // nibble 0xB gives B.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    private static String signParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        // The TreeMap orders keys by natural String order, so the signed string does not depend on
        // the HashMap's iteration order: app_id, image, nonce_str, time_stamp.
        Set<Map.Entry<String, String>> entries = new TreeMap<String, String>(params).entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Null values, blank keys, blank values and a key named sign are left out; kept keys
            // and values are trimmed, and values are URL-encoded as UTF-8, which turns spaces into
            // +.
            if (entry.getValue() == null || "".equals(entry.getKey().trim()) || "sign".equals(entry.getKey().trim()) || "".equals(entry.getValue().trim())) {//过滤空值参数
                continue;
            } else {
                //参数追加
                sb.append(entry.getKey().trim()).append("=");
                sb.append(URLEncoder.encode(entry.getValue().trim(), "UTF-8")).append("&");
            }
        }
        if (sb.length() > 0) {
            // Drops the trailing & and appends the app key, but only when at least one pair was
            // written.
            sb.deleteCharAt(sb.length() - 1).append("&app_key=YOUR_APP_KEY");
        }

        try {
          // A null from md5Hex is passed on; sendRequest checks for it.
          return  md5Hex(sb.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
