package com.galvafen.gamedata.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.HttpUtil;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs a background upload of stored tag rows. register schedules TaskJob, which asks TagStructure
 * for an encrypted request body and posts it synchronously. On a response status of 200 it tells
 * TagStructure to delete the rows just sent. A failed or empty response leaves the rows in place,
 * so they are sent again on the next run.
 */
public class TagScheduleJob {

    private static final long DELAY_INIT = 1;
    /**
     * Seconds between the end of one run and the start of the next, since the job uses fixed-delay
     * scheduling. The first run starts one second after register.
     */
    private static final long DELAY_PER = 15;
    private static TagScheduleJob taskJob;
    private ScheduledExecutorService exeService ;


    private TagScheduleJob(){
        exeService = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
    }

    public static synchronized TagScheduleJob get() {
        if (taskJob == null) {
            synchronized (Object.class) {
                if (taskJob == null)
                    taskJob = new TagScheduleJob();
            }
        }
        return taskJob;
    }

    /**
     * Each call adds another repeating job on the same pool.
     */
    public void register(){
        exeService.scheduleWithFixedDelay(new TaskJob(),DELAY_INIT,DELAY_PER, TimeUnit.SECONDS);
    }

    class TaskJob implements Runnable{

        private void clearBuffer(Map<String,String> msgBody){

            String jsonStr = HttpUtil.getInstance().httpSynPost(Constant.DATA.URL.REPORT_GENEROUS,msgBody);
            if (StringUtils.isEmpty(jsonStr)) {
                LogUtils.d("TagScheduleJob : httpResponse is empty ,return ");
                return;
            }

            JSONObject resJsonObj = JSON.parseObject(jsonStr);
            if (resJsonObj.containsKey("status") && resJsonObj.getInteger("status") == 200) {
                TagStructure.get().clearBuffer();
            }else {
                LogUtils.d("TagScheduleJob : httpResponse status is not 200 ,buffer datas will not be cleared ");
            }
        }

        @Override
        public void run() {
            // Catching every exception here also keeps the repeating schedule alive, because a
            // scheduled task that throws gets no further runs.
            try {
                //2.数据预处理
                Map<String,String> msgBody = TagStructure.get().prepare();

                // 如果body为空，则此次处理轮询结束
                if (msgBody.isEmpty()) {
                    LogUtils.d("TagScheduleJob : data is empty");
                    return;
                }

                //3.发送上报请求
                clearBuffer(msgBody);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
