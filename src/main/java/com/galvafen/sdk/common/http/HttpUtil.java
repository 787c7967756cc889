/*
 * Sends blocking HTTP requests over HttpURLConnection through a lazily created singleton. Both
 * public methods form-encode the parameter map. POST sends it as the body, while GET appends it as
 * a query string. Both then go through request, which sets timeouts, writes any body, requires
 * status 200 and reads the whole response as UTF-8. Any exception, including a non-200 status, is
 * logged and turned into an empty string, so an empty result can mean either a failure or an empty
 * body.
 */
package com.galvafen.sdk.common.http;

import com.galvafen.sdk.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步 HTTP 请求（表单 POST / 查询串 GET），返回原始响应内容，失败时返回 ""，不抛异常。
 * 会阻塞调用线程，只能在工作线程中调用。
 */
public class HttpUtil {

    /**
     * Milliseconds: 10 s to connect, and 15 s for each blocking read.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    private static HttpUtil instance;

    private HttpUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public String httpSynPost(String url, Map<String, ?> params) {
        try {
            // Encoding runs inside the try, so an encoding error also yields an empty string.
            return request("POST", url, encodeParams(params));
        } catch (Exception e) {
            LogUtils.e("http post fail! url=" + url, e);
            return "";
        }
    }

    public String httpSynGet(String url, Map<String, ?> params) {
        try {
            String query = encodeParams(params);
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            return request("GET", url, null);
        } catch (Exception e) {
            LogUtils.e("http get fail! url=" + url, e);
            return "";
        }
    }

    /**
     * 表单编码（UTF-8），null 值按空串发送
     */
    private String encodeParams(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null keys are skipped entirely, so they add no separator either.
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                Object value = entry.getValue();
                // URLEncoder uses form encoding: a space becomes + and & becomes %26. A null value
                // sends key= with nothing after it.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private String request(String method, String url, String body) throws IOException {
        LogUtils.d("http " + method + " " + url + (body == null ? "" : " " + body));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            // GET passes a null body, so no output stream is opened. POST always has a body, even
            // an empty one.
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length mode sends Content-Length from the encoded byte count instead of
                // buffering the whole body.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success. Any other status, even 201 or 204, is thrown, and the
            // caller turns it into an empty result.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server declares.
                String result = buffer.toString("UTF-8");
                LogUtils.d("http response " + url + " " + result);
                return result;
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including the thrown status error, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
