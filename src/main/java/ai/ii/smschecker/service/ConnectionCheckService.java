/*
 * Runs a background loop, started from the service's lifecycle callbacks, that every 30 seconds
 * checks whether the configured connection is reachable and records the outcome on SmsApplication
 * through setRealConnected. The connection type read from SharedPreferencesUtils picks the check.
 * For USB it combines the application's USB flag with the system adb setting; otherwise it sends a
 * GET to a LAN port, a commander queue check or a portal login probe, each through the shared OkGo
 * instance with a callback. Static counters track consecutive successes per mode and drop to zero
 * on a failure, and a CONN_STATE broadcast goes out on each round not skipped early.
 */
package ai.ii.smschecker.service;

import ai.ii.smschecker.SmsApplication;
import ai.ii.smschecker.utils.HttpUtils;
import ai.ii.smschecker.utils.LogUtil;
import ai.ii.smschecker.utils.SharedPreferencesUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

/**
 * 网络状态检查
 */

public class ConnectionCheckService extends Service {

    private static String TAG = ConnectionCheckService.class.getSimpleName();
    /**
     * This is the pause at the top of each loop round: 30 * 1000 ms = 30 s, so even the first
     * check waits 30 s after the thread starts.
     */
    private static long SLEEP_TIME = 30*1000 ;
    /**
     * Static, so it is shared by every service instance and every startCheckThread call. Only the
     * first thread to flip it from false to true runs the loop.
     */
    private static AtomicBoolean RUN_STATE = new AtomicBoolean(false);

    /**
     * There is one consecutive-success counter per mode: each success adds one and each failure
     * resets it to 0, so a value of 3 means the last three checks of that mode passed. They are
     * written from HTTP callbacks as well as from the loop thread.
     */
    private static long lastSuccessCountUsb = 0;
    private static long lastSuccessCountCmd = 0;
    private static long lastSuccessCountPortal = 0;
    private static long lastSuccessCountLan = 0;


    /**
     * This is set in onStartCommand; the loop skips a non-USB round while it is still null.
     */
    SmsApplication smsApplication;
    /**
     * One Intent is reused for every broadcast, so a connectType extra put on it in a network-type
     * round stays on it in later USB rounds.
     */
    private Intent intent = new Intent("ai.ii.sms.CONN_STATE");


    @Override
    public void onCreate() {
        super.onCreate();
        // 开启线程
        startCheckThread();

    }

    /**
     * 启动连通性检查线程
     */
    public void startCheckThread() {
        LogUtil.checklog(TAG, "try thread");

        try {
            throw new  Exception("ex");
        }catch (Exception ex){
            ex.printStackTrace();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // onCreate and onStartCommand both call startCheckThread, so several threads start
                // and all but the first exit here. The flag is never reset, so the loop lasts for
                // the life of the process.
                if(!RUN_STATE.compareAndSet(false,true)) {
                    LogUtil.checklog(TAG, "alreay run");
                    return;
                }
                // The loop has no exit; an interrupt during the sleep is only logged, and the
                // round then runs at once.
                while (true) {
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        LogUtil.checklog(TAG, "ThreadSleep Error ex=" + e.getMessage());
                        e.printStackTrace();
                    }
                    // Any value other than USB, including null, goes to the network branch,
                    // because equalsIgnoreCase on the literal returns false for null.
                    String connectType =SharedPreferencesUtils.getConnectType();
                    if (!"USB".equalsIgnoreCase(connectType)) {
                        //局网类，云端类型的判断
                        if (smsApplication == null) {
                            LogUtil.checklog(TAG, "smsApp is null,continue check ");
                            Log.e("NPE", "smsApp is null");
                            continue;
                        }
                        // The type and targets are read fresh each round, so a changed preference
                        // takes effect by the next check.
                        connectType =SharedPreferencesUtils.getConnectType();
                        String conObject = SharedPreferencesUtils.getConnectObject();
                        String currentIp = SharedPreferencesUtils.getCurrentIp();
                        String commanderUrl = SharedPreferencesUtils.getCommanderUrl();
                        String portalUrl = SharedPreferencesUtils.getPortalUrl();
                        // With no IP and no commander or portal URL configured there is nothing to
                        // probe, so the round ends without a broadcast.
                        if (isBlank(currentIp) && isBlank(commanderUrl) && isBlank(portalUrl)) {
                            continue;
                        }
                        // The two LAN cases need both the connect object and the connect type to
                        // match. A matching object under another type falls through to the
                        // COMMANDER and PORTALUSER tests, and a type that matches none of them
                        // still broadcasts with no check made.
                        if (conObject.equalsIgnoreCase("Z-Factory") &&
                                connectType.equalsIgnoreCase("局域网")) {
                            LogUtil.checklog(TAG, "check Factory");
                            // The target is built from the stored IP and a fixed port: 6444 here
                            // and 6445 in the next branch.
                            checkNetwork("http://" + currentIp + ":6444/check_connection");
                        } else if (conObject.equalsIgnoreCase("Z-Bot") &&
                                connectType.equalsIgnoreCase("局域网")) {
                            LogUtil.checklog(TAG, "check Bot");
                            checkNetwork("http://" + currentIp + ":6445/check_connection");
                        } else if (connectType.equalsIgnoreCase("COMMANDER")) {
                            LogUtil.checklog(TAG, "check Commander");
                            checkCommander();
                        } else if (connectType.equalsIgnoreCase("PORTALUSER")) {
                            LogUtil.checklog(TAG, "check Portal");
                            checkPortalUser();
                        }
                        // The check methods only start the request and return, so when this
                        // broadcast goes out the connected flag still holds the result of an
                        // earlier round.
                        intent.putExtra("connectType", connectType);
                        sendBroadcast(intent);
                    } else {
                        //usb类型模式的判断
                        if (smsApplication.isUsbConnectStatus() && adbIsOpen()) {
                            smsApplication.setRealConnected(true);
                            sendBroadcast(intent);
                            lastSuccessCountUsb = lastSuccessCountUsb+1;
                        } else {
                            smsApplication.setRealConnected(false);
                            lastSuccessCountUsb = 0;
                            LogUtil.checklog(TAG,"usb connect fail, lastSuccessCountUsb=" + lastSuccessCountUsb);
                            sendBroadcast(intent);
                            continue;
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * Returns true for null, empty or whitespace-only text; for example, "  " trims to "".
     */
    private boolean isBlank(String str){
        if (str == null || "".equals(str.trim())) {
            return  true;
        }else {
            return  false;
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {
        // The application is cached before the thread starts; the thread from onCreate reads it
        // only after its first 30-second sleep.
        smsApplication = (SmsApplication) getApplication();

        startCheckThread();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start calls.
        return null;
    }


    /**
     * 检查usb adb功能是否开启
     */
    private boolean adbIsOpen(){

        // Reads the global adb setting with a default of 0 when it is absent, so only a positive
        // value counts as enabled.
        int usb = Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED,0 );
        if(usb>0) {
            return true;
        }else {
            return  false;
        }
    }

    /**
     * 检查局网连通性
     */
    private void   checkNetwork(final String url) {
        // Each check puts a fresh client on the shared OkGo instance, with a 5000 ms read timeout
        // and no retries, so a slow or failed probe fails at once instead of being repeated. This
        // also changes the settings for any later OkGo request in the process.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().setRetryCount(0).setOkHttpClient(builder.build());
        OkGo.get(url).execute(
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is not inspected; reaching onSuccess alone marks the link up.
                        lastSuccessCountLan= lastSuccessCountLan +1;
                        smsApplication.setRealConnected(true);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // This starts empty so the log line still forms when the response, its
                        // exception or the message is null.
                        String responseException = "";
                        if (response != null && response.getException() != null &&
                                        response.getException().getMessage() != null) {
                            responseException = response.getException().getMessage();
                        }
                        lastSuccessCountLan = 0;
                        LogUtil.checklog(TAG, "checkNetwork Error url=" + url + ", responseException=" + responseException + ", lastSuccessCountLan=" + lastSuccessCountLan);
                        smsApplication.setRealConnected(false);
                        super.onError(response);
                    }
                }
        );
    }

    /**
     * 检查commander连通性
     */
    protected void checkCommander() {

        HttpHeaders headers = new HttpHeaders ();//头信息
        headers.put("AppKey",SharedPreferencesUtils.getCommanderKey()); //添加请求头参数
        headers.put("AppSecret", SharedPreferencesUtils.getCommanderSecret()); //支持多个请求头参数 .headers()头信息
        String commanderUrl = SharedPreferencesUtils.getCommanderUrl();
        String queueName = SharedPreferencesUtils.getQueueName();
        // The queue name is appended to the query string exactly as stored.
        String postUrl = commanderUrl+"/openAPI/queue/check?queueName="+queueName;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        // AppKey and AppSecret go with this request alone, not with later OkGo requests.
        OkGo.getInstance().setCacheMode(CacheMode.NO_CACHE).setRetryCount(0).setOkHttpClient(builder.build());
        LogUtil.checklog(TAG," check commander start");
        OkGo.get(postUrl).headers(headers).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final String commandResult = response.body().trim();
                // 成功到达服务器，返回json中code为0视为成功
                LogUtil.checklog(TAG," commander test has response");
                if(commandResult != null) {
                    try {
                        // A reply marks the link up only when it parses as JSON with code 0. A
                        // different code, a missing code, or text that fails to parse all reset
                        // the counter and mark the link down.
                        JSONObject root = JSONObject.parseObject(commandResult);
                        Integer codeValue = root.getInteger("code");
                        if (codeValue != null && codeValue == 0) {
                            //成功的匹配
                            lastSuccessCountCmd += 1;
                            smsApplication.setRealConnected(true);
                        } else {
                            //code不为0视为失败
                            lastSuccessCountCmd = 0;
                            String msg = " commander test fail. " + commandResult + " lastSuccessCountCmd=" + lastSuccessCountCmd;
                            LogUtil.checklog(TAG, msg);
                            LogUtil.bizlog("record", msg);
                            smsApplication.setRealConnected(false);
                        }
                    } catch (Exception ex) {
                        //失败
                        lastSuccessCountCmd = 0;
                        String msg = " commander test fail response =  " + commandResult + ", exception=" + ex.getMessage() + " lastSuccessCountCmd=" + lastSuccessCountCmd;
                        LogUtil.checklog(TAG, msg);
                        LogUtil.bizlog("record", msg);
                        smsApplication.setRealConnected(false);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                lastSuccessCountCmd = 0;
                StringBuilder sb = new StringBuilder("code=" + response.code());
                sb.append(",   fromCache=" + response.isFromCache());
                Throwable throwable = response.getException();
                if (throwable != null) {
                    sb.append(",   exception=" + throwable.getMessage());
                }
                String msg = "check commander httpErrorResponse: " + sb.toString()
                        + " lastSuccessCountCmd=" + lastSuccessCountCmd;
                LogUtil.checklog(TAG, msg);
                LogUtil.bizlog("record", msg);
                // After an HTTP failure it may also probe a public site and logs the keep-alive
                // state. Neither result changes the connected flag, which is set to false
                // afterwards.
                isBaiduOK();
                checkBaohuoConfig();
                smsApplication.setRealConnected(false);
                super.onError(response);
            }
        });
    }

    //查询保活配置
    private void checkBaohuoConfig() {
        //1.电池优化
        try {
            // isIgnoringBatteryOptimizations reports whether this package is exempt from battery
            // optimization. Any exception is logged, so the commander failure path goes on.
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            boolean ignoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(getPackageName());
            LogUtil.checklog(TAG,"Battery isIgnoringBatteryOptimizations= " +ignoringBatteryOptimizations);
        }catch (Exception ex){
            LogUtil.checklog(TAG,"Battery isIgnoreBatteryOpt check fail ex=" +ex.getMessage());
        }
        //2.无声音乐状态
        LogUtil.checklog(TAG,"Music isPlayingMusic=" + MusicService.isPlayingMusic);
        //3.音频焦点状态
        LogUtil.checklog(TAG, "Music audioFocusStatus="+MusicService.audioFocusStatus);
        //4.前台服务
        LogUtil.checklog(TAG,"Front frontServiceStatus=" + FrontService.serviceStatus);
    }

    //访问baidu
    void isBaiduOK(){
        //随机
        Random random = new Random();
        // nextInt(100) + 1 gives 1 to 100, and only 1 to 20 go on, so about one call in five makes
        // the request; for example, key 37 returns at once.
        int key = random.nextInt(100)+1;
        if(key>20){
            return;
        }
        try {
            String url = "https://www.baidu.com";
            // An exception from the request is caught and logged, so this probe does not disturb
            // the caller.
            okhttp3.Response rsp = HttpUtils.get(url);
            LogUtil.checklog(TAG,"isBaiduOK="+rsp.toString());
        }catch (Exception ex){

            LogUtil.checklog(TAG,"isBaiduOKError="+ex.getMessage());
        }
    }

    /**
     * 检查portaluser连通性
     */
    protected void checkPortalUser() {
        String portaluserUrl = SharedPreferencesUtils.getPortalUrl();
        StringBuffer cmdUrl = new StringBuffer();
        // The portal URL gets the ticket path plus fixed probe account and client parameters, and
        // the whole probe travels in the query string of a POST.
        portaluserUrl += "/oauth/ticket?";
        cmdUrl.append(portaluserUrl).append("username=check").
                append("&password=check")
                .append("&grant_type=password&client_id=web&client_secret=secret");
        Log.i("cmd",cmdUrl.toString());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().setRetryCount(0).setOkHttpClient(builder.build());
        OkGo.post(cmdUrl.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.checklog(TAG," portaluser test succ");
                String resStr=response.body().trim();
                if(resStr != null) {
                    Integer codeValue = null;
                    try {
                        codeValue = JSONObject.parseObject(resStr).getInteger("code");
                    } catch (Exception ex) {
                        // Not JSON (an HTML error page, an empty body): no code, so a failure.
                    }
                    // Either of the two codes 10000 and 40003 counts as reachable. Any other code,
                    // or null, resets the counter and marks the link down.
                    if(codeValue != null && (codeValue.intValue()==10000 || codeValue.intValue() == 40003)){
                            lastSuccessCountPortal += 1;
                            smsApplication.setRealConnected(true);
                    }else{
                        //其他都为失败
                        lastSuccessCountPortal = 0;
                        smsApplication.setRealConnected(false);
                        String errMsg = "portal test fail response "+resStr + " lastSuccessCountPortal=" + lastSuccessCountPortal ;
                        LogUtil.checklog(TAG,errMsg);
                        LogUtil.bizlog("record",errMsg);
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                // Transport or HTTP errors reset the counter and log the status code, the cache
                // flag and the exception message before marking the link down.
                lastSuccessCountPortal = 0;
                StringBuilder sb = new StringBuilder("code=" + response.code());
                sb.append(",   fromCache=" + response.isFromCache());
                Throwable throwable = response.getException();
                if (throwable != null) {
                    sb.append(",   exception=" + throwable.getMessage());
                }
                String msg = "check portal httpErrorResponse: " + sb.toString()
                        + " lastSuccessCountPortal=" + lastSuccessCountPortal;

                LogUtil.checklog(TAG, msg);
                LogUtil.bizlog("record", msg);
                smsApplication.setRealConnected(false);
                super.onError(response);
            }
        });
    }
}
