/*
 * Runs SDK requests on a pool of daemon threads and hands the HTTP exchange to the common HttpUtil
 * of the same name; deliver then parses the body and posts the outcome to the main thread. An
 * empty body becomes onFail with 101 and an unparseable one onFail with 102, beside the server's
 * own failure statuses. For status 200, the data field is shaped to the type argument that the
 * callback's class declares, which callbackType finds by reflection. One instance per process is
 * shared by all callers.
 */
package com.galvafen.sdk.utils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SDK 接口请求。响应格式为 {status, message, data}：
 * status==200 时把 data 按回调的泛型类型转换后交给 onSuccess，否则 onFail(status, message)。
 * 请求在后台线程执行，回调在主线程。
 */
public class HttpUtil {

    /**
     * 网络请求失败
     */
    private static final int CODE_NETWORK_ERROR = 101;
    /**
     * 响应内容无法解析
     */
    private static final int CODE_RESPONSE_ERROR = 102;

    /**
     * The only server status treated as success; any other value goes to onFail.
     */
    private static final int STATUS_SUCCESS = 200;

    private static HttpUtil instance;

    /**
     * A cached pool makes a thread when none is idle, and daemon threads do not hold the process
     * open.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "galvafen-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpUtil() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * 异步 POST（表单编码）
     */
    public void httpPost(final String url, final Map<String, ?> params, final SDKCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this pool thread, not the caller; deliver treats an empty result as a
                // network failure.
                String body = com.galvafen.sdk.common.http.HttpUtil.getInstance().httpSynPost(url, params);
                deliver(body, callback);
            }
        });
    }

    /**
     * 异步 GET（参数拼在查询串中）
     */
    public void httpGet(final String url, final Map<String, ?> params, final SDKCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = com.galvafen.sdk.common.http.HttpUtil.getInstance().httpSynGet(url, params);
                deliver(body, callback);
            }
        });
    }

    /**
     * 同步 POST，返回完整的响应内容，失败返回 ""
     */
    public String httpSynPost(String url, Map params) {
        // Runs on the calling thread and returns the raw body, with no status parsing or callback.
        return com.galvafen.sdk.common.http.HttpUtil.getInstance().httpSynPost(url, params);
    }

    /**
     * 解析响应并在主线程回调
     */
    private void deliver(String body, final SDKCallback callback) {
        int status;
        String message;
        Object data = null;
        // isEmpty covers both null and "", so either one reads as a network failure.
        if (TextUtils.isEmpty(body)) {
            status = CODE_NETWORK_ERROR;
            message = "网络请求失败，请检查网络后重试";
        } else {
            try {
                JSONObject json = JSON.parseObject(body);
                // getIntValue gives 0 for a missing status, which is not 200 and so ends in
                // onFail.
                status = json.getIntValue("status");
                message = json.getString("message");
                if (status == STATUS_SUCCESS) {
                    // Data is converted only on success; a failure passes only its code and
                    // message.
                    data = convert(json.get("data"), callbackType(callback));
                }
            } catch (Exception e) {
                // Reached when the body is not a JSON object; the whole body is logged.
                LogUtils.e("response parse error!" + body, e);
                status = CODE_RESPONSE_ERROR;
                message = "服务器数据异常，请稍后重试";
            }
        }
        // Parsing still runs without a callback, so a bad body is logged even when nobody listens.
        if (callback == null) {
            return;
        }
        // Copied into finals for the anonymous Runnable below.
        final int code = status;
        final String msg = message;
        final Object result = data;
        // Posting to the main looper makes onSuccess and onFail run on the UI thread, whichever
        // pool thread parsed the response.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == STATUS_SUCCESS) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 回调声明的泛型类型 T，原始类型按 Object 处理
     */
    private Type callbackType(SDKCallback callback) {
        if (callback == null) {
            return Object.class;
        }
        Class<?> clazz = callback.getClass();
        // Climbs to the class whose direct superclass is SDKCallback: for C extends B extends
        // SDKCallback<JSONObject>, the loop stops at B. If it reaches Object, getGenericSuperclass
        // is null and Object.class is returned.
        while (clazz.getSuperclass() != null && clazz.getSuperclass() != SDKCallback.class) {
            clazz = clazz.getSuperclass();
        }
        Type type = clazz.getGenericSuperclass();
        // A raw SDKCallback gives a plain Class here, so the data is passed on unconverted.
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    private Object convert(Object data, Type type) {
        // A JSONObject callback gets null when data is an array, string or number.
        if (type == JSONObject.class) {
            return data instanceof JSONObject ? data : null;
        }
        if (type == String.class) {
            if (data == null || data instanceof String) {
                return data;
            }
            // Non-string data is written back out as JSON text: the object {"a":1} arrives as the
            // string {"a":1}.
            return JSON.toJSONString(data);
        }
        // Any other declared type gets the value fastjson produced, unchanged.
        return data;
    }
}
