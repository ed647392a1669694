package com.bravalio.platform.android.antispam;

import android.app.ActivityManager;
import android.content.Context;

import com.bravalio.platform.android.Constant;

import java.io.File;
import java.util.List;

/**
 * Checks whether the app runs inside a virtual-app container, which hosts other apps inside its
 * own process and data folder. Each check answers false before Constant.activity is set.
 */
public class VapUtils {

    /**
     * An installed app keeps its data in /data/data/<package> or /data/user[_de]/<n>/<package>; a
     * container puts it somewhere inside the host's folder.
     */
    public static boolean isVirtualEnvironment() {
        if (Constant.activity == null) {
            return false;
        }
        String dataDir = Constant.activity.getApplicationInfo().dataDir;
        String packageName = Constant.activity.getPackageName();
        return dataDir != null && !dataDir.matches("/data/(data|user(_de)?/\\d+)/" + packageName.replace(".", "\\."));
    }

    /**
     * The system does not let an app list the folder that holds every app's data. Inside a
     * container that folder belongs to the host, so it can be listed.
     */
    public static boolean checkVirtualFiles() {
        if (Constant.activity == null) {
            return false;
        }
        File parent = new File(Constant.activity.getApplicationInfo().dataDir).getParentFile();
        String[] names = parent != null ? parent.list() : null;
        return names != null && names.length > 1;
    }

    /**
     * An app sees only the processes of its own uid, and all of them are named after its package.
     * A container runs other apps under the same uid, so other names show up.
     */
    public static boolean checkRunningProcesses() {
        if (Constant.activity == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) Constant.activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        String packageName = Constant.activity.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (!process.processName.startsWith(packageName)) {
                return true;
            }
        }
        return false;
    }
}
