/*
 * Static front end the game calls to drive the shared XydApm instance. initContext supplies the
 * network bridge XydApm uses: API requests run on BigDataTrack's executor, aimed at the platform
 * URL unless a URL is given, and gathered data is handed to BigDataTrack for upload. Scene methods
 * forward to XydApm, with markSceneLoad refreshing player, platform, device and topic on every
 * scene start.
 */
package com.bravalio.platform.android.apm;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.apm.network.NetworkInterface;
import com.bravalio.platform.android.apm.network.NetworkResultListener;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.track.BigDataTrack;

import java.util.Map;

public class ApmAgent {
    /**
     * Set when initContext runs; in this class only onPause checks it, so pausing before
     * initialization skips XydApm entirely.
     */
    private static boolean hasInit;

    /**
     * 初始化apm
     */
    public static void initContext() {
        //默认noop监听
        initContext(new XinydInterface.onAPMInitContextListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    /**
     * 初始化apm
     */
    public static void initContext(XinydInterface.onAPMInitContextListener listener){
        // Marked before XydApm is set up, so onPause is let through even while the config request
        // is still pending.
        hasInit = true;
        // Set before XydApm.initContext so XYD_APM_VERSION already holds this value when that
        // method logs it.
        XydApm.setSDKVersion("2.251210.1");
        XydApm.getInstance().initContext(
                Constant.activity,
                new NetworkInterface() {
                    @Override
                    public void makeApiRequest(String url, Map<String, String> params,
                                               String event,
                                               final NetworkResultListener networkResultListener) {
                        // An empty url falls back to the platform URL; ConfigUtils passes "" for
                        // its config request, so that request goes to Constant.platformURL.
                        final String netUrl = TextUtils.isEmpty(url) ? Constant.platformURL :
                                url;
                        // The request runs on the shared executor, so both listeners are called on
                        // that worker thread, not the caller's.
                        BigDataTrack.executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                String results =
                                        XinydNetwork.makeRequest(netUrl, params, event);
                                // A null or empty body counts as failure and is reported with code
                                // -1; every request made through this bridge also notifies the
                                // init listener, not only the config request.
                                if (!TextUtils.isEmpty(results)) {
                                    listener.onSuccess();
                                    networkResultListener.onSuccess(results);
                                } else {
                                    listener.onFailed("network error");
                                    networkResultListener.onFailed("network error", -1);
                                }
                            }
                        });
                    }

                    @Override
                    public void upload(String message, int channel) {
                        BigDataTrack.uploadApmData(message, channel);
                    }
                });
        // The ping monitor measures the way to the platform server.
        XydApm.getInstance().setPingUrl(Constant.platformURL);
    }

    /**
     * 场景加载结束，调用该方法表示一个完整场景加载的结束，包括场景加载/展示/战斗等
     */
    public static void markSceneFin() {
        XydApm.getInstance().markSceneFin();
    }

    /**
     * 场景加载开始，调用该方法表示一个完整场景加载的开始，包括场景加载/展示/战斗等
     *
     * @param sceneName 场景名称
     */
    public static void markSceneLoad(String sceneName) {
        // Default timeout of 60 seconds; XydApm converts it to milliseconds.
        markSceneLoad(sceneName, 60);
    }

    /**
     * 场景加载开始，调用该方法表示一个完整场景加载的开始，包括场景加载/展示/战斗等
     *
     * @param sceneName 场景名称
     * @param maxSecond 加载超时时间，超过{maxSecond}秒后，结束自动采集
     */
    public static void markSceneLoad(String sceneName, int maxSecond) {
        // Refreshed on every scene start so XydApm holds the current player, platform and device
        // IDs when the scene begins.
        XydApm.getInstance().setGameInfo(Constant.currentPlayerID,
                Constant.platformID, Constant.deviceID, BigDataTrack.topic);
        XydApm.getInstance().markSceneLoad(sceneName, maxSecond);
    }

    /**
     * APM停止采集
     */
    public static void onPause() {
        if(!hasInit){
            return ;
        }

        XydApm.getInstance().onPause();
    }


    /**
     * 调用该方法设置玩家信息，所有上报数据将会把该信息携带上
     */
    public static void setAPMPlayerInfo(String playerInfo){
        XydApm.getInstance().setPlayerInfo(playerInfo);
    }

    /**
     * 设置ping地址
     *
     * @param url ping地址，需要带协议和端口
     */
    public static void setPingUrl(String url) {
        // Replaces the platform URL that initContext sets as the ping target; a call made before
        // initContext is overwritten there.
        XydApm.getInstance().setPingUrl(url);
    }

    /**
     * 设置画质等级和分辨率
     * @param qualityLevel 画质等级
     * @param resolution 分辨率
     */
    public static void setQualityLAndResolution(int qualityLevel, int resolution) {
        XydApm.getInstance().setQualityLAndResolution(qualityLevel, resolution);
    }

    /**
     * 设置目标的帧率
     */
    public static void setTargetFrameRate(int targetFrameRate) {
        XydApm.getInstance().setTargetFrameRate(targetFrameRate);
    }
}
