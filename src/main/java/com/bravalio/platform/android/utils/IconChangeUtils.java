package com.bravalio.platform.android.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;

import java.util.List;

/**
 * Switches the launcher icon. Each icon is a launcher activity-alias in the manifest, named
 * "<package>.<icon>"; exactly one launcher entry is enabled at a time.
 */
public class IconChangeUtils {

    private static List<ResolveInfo> getLauncherEntries(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Constant.activity.getPackageName());
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
    }

    /**
     * Enables the launcher entry whose name ends with ".<iconName>" and disables the others. An
     * unknown or empty name changes nothing.
     *
     * @param dontKillApp keeps the game running while the launcher changes
     */
    public static void changeAppIcon(boolean dontKillApp, String iconName) {
        PackageManager pm = Constant.activity.getPackageManager();
        List<ResolveInfo> entries = getLauncherEntries(pm);
        ComponentName target = null;
        for (ResolveInfo info : entries) {
            if (!TextUtils.isEmpty(iconName) && info.activityInfo.name.endsWith("." + iconName)) {
                target = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (target == null) {
            XinydUtils.logE("changeAppIcon: no launcher entry for icon " + iconName);
            return;
        }
        int flags = dontKillApp ? PackageManager.DONT_KILL_APP : 0;
        pm.setComponentEnabledSetting(target, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        ComponentName last = null;
        for (ResolveInfo info : entries) {
            ComponentName other = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            if (!other.equals(target)) {
                if (last != null) {
                    pm.setComponentEnabledSetting(last, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                last = other;
            }
        }
        if (last != null) {
            pm.setComponentEnabledSetting(last, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, flags);
        }
        XinydUtils.logD("changeAppIcon: " + target.getClassName());
    }

    /**
     * The name of the launcher entry in use after "<package>.", the form a push's app_name takes
     * (XinydNotification opens "<package>.<app_name>"); "" when none can be read.
     */
    public static String getActivityName() {
        try {
            PackageManager pm = Constant.activity.getPackageManager();
            for (ResolveInfo info : getLauncherEntries(pm)) {
                int state = pm.getComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.activityInfo.enabled)) {
                    return info.activityInfo.name.substring(info.activityInfo.packageName.length() + 1);
                }
            }
        } catch (Exception e) {
            XinydUtils.logE(e);
        }
        return "";
    }
}
