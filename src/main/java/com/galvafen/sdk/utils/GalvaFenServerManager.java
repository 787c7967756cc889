/*
 * Supplies the game server list to GalvaFenGameSDK.onServerResult, from a SharedPreferences cache
 * when it is under five minutes old and otherwise from a remote GET. A remote response is filtered
 * first. For non-whitelisted IPs, servers of type 0 are removed. Each category's flat server list
 * is then replaced by page groups in reverse order. The result is reported, stamped with a local
 * time and cached in memory and in preferences. Each stage reports a numeric step to
 * GameDataProxy.
 */
package com.galvafen.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.GalvaFenToast;
import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.http.HttpUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GalvaFenServerManager {
    private static GalvaFenServerManager mGalvaFenServerManager = null;
    /**
     * In-memory copy of the last processed server list, including local_update_time; it stays null
     * when nothing is cached or the stored text fails to parse.
     */
    private JSONObject localCacheServerObj;
    /**
     * Cache lifetime in seconds, 300, compared against now(), which is also in seconds.
     */
    private final long LOCAL_CACHE_OFFSET_TIME = 5 * 60;
    private final String KEY_SERVER = "key：server：servers";

    /**
     * The first getInstance call reads the preferences cache, so the SDK context must already be
     * available.
     */
    public GalvaFenServerManager() {
        this.loadLocalCache();
    }

    public static GalvaFenServerManager getInstance() {
        if (mGalvaFenServerManager == null) {
            mGalvaFenServerManager = new GalvaFenServerManager();
        }
        return mGalvaFenServerManager;
    }

    /**
     * On a parse failure the stored string is reset to empty, so the next start logs a missing
     * cache instead of failing again.
     */
    private void loadLocalCache() {
        String localStr = GalvaFenSharedPUtils.getString(GalvaFenGameSDK.getInstance().getContext(), KEY_SERVER, "");
        if (StringUtils.isEmpty(localStr)) {
            LogUtils.i("No cached list of servers!");
        } else {
            try {
                this.localCacheServerObj = JSON.parseObject(localStr);
            } catch (Exception e) {
                e.printStackTrace();
                //解析失败，重置本地数据缓存
                GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance().getContext(), KEY_SERVER, "");
            }
        }
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Both filters change jsonObject in place. Any exception, for example a category without a
     * list or with pagesize 0, is reported as failure code 0 and leaves the cache untouched.
     */
    private void filterAndResponse(final JSONObject jsonObject) {
        try {
            // Removes, from any array at any depth, every object that has serverid, servername and
            // type equal to 0. A match on the top-level object itself removes nothing.
            if (!GalvaFenGameSDK.getInstance().isWhiteIP()) {
                //非白名单IP时去除type为0的服务器
                new JSONObjFilterController() {
                    @Override
                    public boolean isFiltering(JSONObject jsonObject) {
                        return jsonObject.containsKey("serverid") &&
                                jsonObject.containsKey("servername") &&
                                jsonObject.containsKey("type") &&
                                jsonObject.getIntValue("type") == 0;
                    }
                }.filter(jsonObject);
            }

            //分组过滤器
            new JSONObjFilterController() {
                @Override
                public boolean isFiltering(JSONObject jsonObject) {
                    if (!jsonObject.containsKey("categoryname")) {
                        return false;
                    }
                    int pageSize;
                    if (jsonObject.containsKey("pagesize")) {
                        pageSize = jsonObject.getIntValue("pagesize");
                    } else {
                        pageSize = 10;
                    }

                    JSONArray array = jsonObject.getJSONArray("list");
                    JSONObject[] servers = array.toArray(new JSONObject[array.size()]);
                    int serverNum = servers.length;
                    JSONArray groups = new JSONArray();
                    JSONObject group;
                    JSONObject[] page;
                    int start, end;
                    String serverName;
                    // Example with 23 servers and pagesize 10: groupNum is 2, giving "1-10服" and
                    // "11-20服". The remainder of 3 then gives "21-23服" as page 3. Each page is
                    // sorted by descending serverid.
                    int groupNum = serverNum / pageSize;
                    //非最后一组数据
                    for (int i = 0; i < groupNum; i++) {
                        group = new JSONObject();
                        page = new JSONObject[pageSize];
                        start = pageSize * i;
                        System.arraycopy(servers, start, page, 0, pageSize);
                        Arrays.sort(page,new ServerFlashBack());
                        group.put("list", page);

                        serverName = String.format("%d-%d服", start + 1, pageSize * (i + 1));

                        group.put("name", serverName);
                        group.put("page", i + 1);
                        groups.add(group);
                    }

                    //最后一组數據
                    int remain = serverNum % pageSize;
                    if (remain != 0) {
                        group = new JSONObject();
                        int groupSize = remain;
                        page = new JSONObject[groupSize];
                        start = serverNum - remain;
                        System.arraycopy(servers, start, page, 0, groupSize);
                        Arrays.sort(page,new ServerFlashBack());
                        group.put("list", page);

                        end = start + remain;

                        serverName = String.format("%d-%d服", start + 1, end);
                        // A single leftover server gets a one-number name, so 21 servers with
                        // pagesize 10 produce a last group named "21服".
                        if (remain == 1) {
                            serverName = String.format("%d服", end);
                        }

                        group.put("name", serverName);
                        group.put("page", groupNum + 1);
                        groups.add(group);
                    }
                    // Reversing puts the highest page first, so the newest servers head the list.
                    Collections.reverse(groups);//分组倒序排列
                    jsonObject.remove("list");
                    jsonObject.put("groups", groups);

                    return groups.size() == 0;
                }
            }.filter(jsonObject);

            //数据上报，开服数据
            GameDataProxy.getInstance().add(384);

            // The callback is sent before local_update_time is added, so callers never see the
            // timestamp. Only the cached copy carries it.
            GalvaFenGameSDK.getInstance().onServerResult(1, "success", jsonObject.toString());
            jsonObject.put("local_update_time", now());
            this.localCacheServerObj = jsonObject;//本地数据缓存
            GalvaFenSharedPUtils.putString(GalvaFenGameSDK.getInstance().getContext(), KEY_SERVER, jsonObject.toJSONString());
        } catch (Exception e) {
            LogUtils.e(e);
            GalvaFenGameSDK.getInstance().onServerResult(0, "Abnormal filtration of district clothes!", null);
        }
    }

    /**
     * Sends the app id and the current package flag; step 382 marks the request and 383 a
     * successful response.
     */
    private void requestRemote() {
        Map<String, String> params = new HashMap<>();

        params.put("app_id", GalvaFenGameSDK.getInstance().getAppId());
        params.put("package_id", String.valueOf(GalvaFenGameSDK.getInstance().getCurrFlag()));

        GameDataProxy.getInstance().add(382);
        HttpUtil.getInstance().httpGet(Constant.SDK.URL.SEVERS_ENTRY, params, new SDKCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                //数据上报，拉取开服列表成功
                GameDataProxy.getInstance().add(383);
                filterAndResponse(data);
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                // Code 104 fails without a toast; every other code shows the server message. Both
                // paths report failure code 0.
                switch (code) {
                    case 104:

                        break;
                    default:
                        GalvaFenToast.showToastLong(GalvaFenGameSDK.getInstance().getContext(), msg);
                        break;
                }
                GalvaFenGameSDK.getInstance().onServerResult(0, msg, null);
            }
        });
    }

    /**
     * The cache is used only if it is non-empty and was stamped less than 300 seconds ago. For
     * example, a list stamped at 1000 is reused while now() is below 1300. After that, a remote
     * request is made.
     */
    public void requestServers() {
        if (
                this.localCacheServerObj != null &&
                        this.localCacheServerObj.size() > 0 &&
                        this.localCacheServerObj.getLongValue("local_update_time") + LOCAL_CACHE_OFFSET_TIME > now()
                ) {
            GameDataProxy.getInstance().add(381);
            // The timestamp is removed from the clone before reporting, matching what the remote
            // path reports.
            JSONObject clone = this.localCacheServerObj.clone();
            clone.remove("local_update_time");

            GalvaFenGameSDK.getInstance().onServerResult(1, "success", clone.toString());
        } else {
            this.requestRemote();
        }
    }

    /**
     * Orders servers by descending serverid, so ids 3, 7, 5 sort to 7, 5, 3.
     */
    class ServerFlashBack implements Comparator<JSONObject>{

        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            return o2.getIntValue("serverid")-o1.getIntValue("serverid");
        }
    }
    /**
     * Walks a fastjson tree depth-first and removes from arrays any element for which isFiltering
     * returns true. isFiltering may also rewrite an element it returns false for, and that
     * element's children are then visited. Once interrupt() is called, filter returns false
     * without visiting anything.
     */
    private abstract class JSONObjFilterController {
        private boolean isInterrupt = false;//中断开关

        public abstract boolean isFiltering(JSONObject jsonObject);

        /**
         * 过滤方法， 满足条件自动过滤掉
         * 如果是数组对象 则考虑每一项<br/>
         * 如果是JsonObject 会遍历整个结构树，找到某一层的满足条件的之后进行剔除<br/>
         * 如果某一项满足条件，则计算并修改该元素属性<br/>
         */
        public <T extends JSON> boolean filter(T ele) {
            if (isInterrupt) return false;
            if (ele instanceof JSONObject) {
                JSONObject j = (JSONObject) ele;
                // A true result only matters when the caller is iterating an array. For a matched
                // object, filter returns at once and its children are not visited.
                if (this.isFiltering(j)) {
                    return true;
                }
                Object val;
                for (Map.Entry<String, Object> entry : j.entrySet()) {
                    val = entry.getValue();
                    if (val instanceof JSON) {
                        this.filter((JSON) val);
                    }
                }
            } else if (ele instanceof JSONArray) {
                JSONArray jsonArray = ((JSONArray) ele);
                Object j;
                Iterator<Object> iterator = jsonArray.iterator();
                while (iterator.hasNext()) {
                    j = iterator.next();
                    if (j instanceof JSON) {
                        // The removal goes through the iterator, so elements can be removed while
                        // the array is being walked.
                        if (this.filter((JSON) j)) {
                            iterator.remove();
                        }
                    }
                }
            }
            return false;
        }

        public void interrupt() {
            this.isInterrupt = true;
        }
    }
}
