/*
 * Opens a payment verification page in a Custom Tab by generating an HTML form that posts the
 * PaReq and MD fields to actionUrl and submits itself on load. The page is written to the app
 * cache and shared through a FileProvider content URI. Read permission goes to the browsers that
 * can handle the tab, and then the tab is launched. If writing fails, actionUrl is opened in a
 * plain browser instead, without the form fields.
 */
package com.bravalio.platform.android.google.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Adyen3DSCustomTabsHelper {

    public static void launch3DSVerification(
            Activity activity,
            String actionUrl,
            String paReq,
            String md) {

        // 生成自动提交的HTML
        String htmlContent = createAutoSubmitHtml(actionUrl, paReq, md);

        // 将HTML保存到临时文件
        File tempFile = createTempHtmlFile(activity, htmlContent);
        XinydUtils.logE("tempFile --> " + (tempFile != null ? tempFile.getAbsolutePath() : null));

        if (tempFile != null) {
            // 使用FileProvider获取可分享的URI
            Uri fileUri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileprovider",
                    tempFile
            );

            // 配置 CustomTabs
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setStartAnimations(activity, android.R.anim.fade_in, android.R.anim.fade_out);
            builder.setExitAnimations(activity, android.R.anim.fade_in, android.R.anim.fade_out);

            CustomTabsIntent customTabsIntent = builder.build();

            // 授予权限
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(
                    customTabsIntent.intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resInfo : resInfoList) {
                activity.grantUriPermission(resInfo.activityInfo.packageName, fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Also sets the flag on the launching intent, which grants read access to whichever
            // app actually receives it.
            customTabsIntent.intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // 启动CustomTab加载HTML
            customTabsIntent.launchUrl(activity, fileUri);
        } else {
            // 如果文件创建失败，使用普通浏览器作为后备方案
            openUrlInBrowser(activity, actionUrl);
        }
    }

    private static String createAutoSubmitHtml(String actionUrl, String paReq, String md) {
        // All three values pass through escapeHtml, so quotes in them cannot end the attribute
        // early, and a null value becomes an empty attribute.
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "    <title>3DS验证</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "    <form id=\"form\" action=\"" + escapeHtml(actionUrl) + "\" method=\"post\">\n" +
                "        <input type=\"hidden\" name=\"PaReq\" value=\"" + escapeHtml(paReq) + "\">\n" +
                "        <input type=\"hidden\" name=\"MD\" value=\"" + escapeHtml(md) + "\">\n" +
                "    </form>\n" +
                "    <script type=\"text/javascript\">\n" +
                "        document.getElementById('form').submit();\n" +
                "    </script>\n" +
                "</body>\n" +
                "</html>";
    }

    private static File createTempHtmlFile(Context context, String htmlContent) {
        try {
            // The app's private cache, which other apps cannot list; each launch overwrites the
            // last page, so pages do not pile up.
            File outputDir = context.getCacheDir();
            File outputFile = new File(outputDir, "3ds_verification.html");

            // try-with-resources closes the stream even when write fails; the IOException is then
            // caught below and the method returns null.
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(htmlContent.getBytes(StandardCharsets.UTF_8));
            }

            return outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String escapeHtml(String input) {
        // Example: a"b&c becomes a&quot;b&amp;c.
        if (input == null) return "";
        // "&" must be replaced first, or the entities added by later steps would be escaped again:
        // "<" must give "&lt;", not "&amp;lt;".
        return input.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    private static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // With no app able to handle the URL, startActivity throws ActivityNotFoundException
            // and a short toast is shown instead.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到浏览器应用", Toast.LENGTH_SHORT).show();
        }
    }
}
