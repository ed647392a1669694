/*
 * Checks a packaged scene before it goes to the host. uploadToPubSub checks the config's upload
 * switch and then its size limit, logging the reason whenever it stops. Only when both checks pass
 * does it hand the unchanged string to NetworkInterface.upload, with seq passed as the channel
 * argument.
 */
package com.bravalio.platform.android.apm.save;

import com.bravalio.platform.android.apm.ApmConfig;
import com.bravalio.platform.android.apm.XydApmLog;
import com.bravalio.platform.android.apm.network.NetworkInterface;

import java.nio.charset.StandardCharsets;

/**
 * Hands a packaged scene to the host's upload, if the config allows uploads and the body fits in
 * maxBodyMbyte (0 means no limit).
 */
public class UploadHandler {
    private final ApmConfig apmConfig;
    private final NetworkInterface networkInterface;

    public UploadHandler(ApmConfig apmConfig, SaveThread saveThread, NetworkInterface networkInterface) {
        this.apmConfig = apmConfig;
        this.networkInterface = networkInterface;
    }

    public void uploadToPubSub(String data, int seq) {
        if (!apmConfig.isEnableUpload()) {
            XydApmLog.logE("enableUpload is false, stop upload. seq: " + seq);
            return;
        }
        // Size is counted in UTF-8 bytes, not chars: 1000 Chinese characters count as 3000 bytes.
        long size = data.getBytes(StandardCharsets.UTF_8).length;
        // The long literal makes the product long. With maxBodyMbyte 2 the limit is 2097152 bytes,
        // and a body of exactly that size is still uploaded.
        if (apmConfig.maxBodyMbyte > 0 && size > apmConfig.maxBodyMbyte * 1024L * 1024) {
            XydApmLog.logE("upload body of " + size + " bytes exceeds " + apmConfig.maxBodyMbyte + " MB, stop upload. seq: " + seq);
            return;
        }
        XydApmLog.logD("upload seq: " + seq + ", bytes: " + size);
        networkInterface.upload(data, seq);
    }
}
