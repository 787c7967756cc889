/*
 * Posts through the HttpUtil singleton and turns whichever SDKCallback method fires into a string,
 * waiting for it with TestEnv.waitFor. One case reaches TestEnv's server with a user id it
 * rejects, and expects that refusal's code and message. The other targets a loopback port with
 * nothing listening, and expects the SDK's own network-failure code 101.
 */
package com.galvafen.sdk;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.utils.http.HttpUtil;
import com.galvafen.sdk.utils.http.param.BLRequestParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;

/** The SDK's request layer: a refusal or an unreachable server reaches the caller's onFail. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    /** Posts and waits for the callback on the main thread; answers "ok" or "fail code message". */
    private static String post(String url, BLRequestParam<String, Object> params) {
        // A one-slot array lets the anonymous callback write a result that the enclosing method
        // then reads; a plain local variable would have to be effectively final.
        final String[] result = new String[1];
        HttpUtil.getInstance().httpPost(url, params, new SDKCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                result[0] = "ok";
            }

            @Override
            public void onFail(int code, String message) {
                result[0] = "fail " + code + " " + message;
            }
        });
        // The slot stays null until either callback runs, so this waits for one answer of either
        // kind.
        TestEnv.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void serverRefusalReachesOnFailWithItsStatusAndMessage() {
        // The return value is discarded; the call is made only for its effect on TestEnv.SERVER
        // before the request.
        TestEnv.SERVER.port(); // the SDK's URLs point at the stand-in
        BLRequestParam<String, Object> params = new BLRequestParam<>();
        // A uid the server has no user for, so it answers 1002.
        params.put("uid", "999999999");
        assertEquals("fail 1002 用户不存在", post(Constant.SDK.URL.Universal.GET_AUTH_INFO, params));
    }

    @Test
    public void unreachableServerReachesOnFail() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port, and the socket closes when the try
        // block ends. The port number is therefore known but most likely unused when the post is
        // sent, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        assertEquals("fail 101 网络请求失败，请检查网络后重试",
                post("http://127.0.0.1:" + port + "/config/init", new BLRequestParam<>()));
    }
}
