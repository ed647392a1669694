/*
 * Starts share flows from the activity held in Constant.activity and reports share and
 * deep-link-open events to the platform server. A channel share either builds a web share URL and
 * opens it with ACTION_VIEW, or hands text or an image to a system chooser. Most of these launches
 * use request code 1015, and onActivityResult answers that code by firing the listener stored in
 * the static mListener. A newer share call therefore replaces a pending listener. Event reports
 * are sent on new background threads as key/value maps through XinydNetwork.makeRequest.
 */
package com.bravalio.platform.android.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.CommonResult;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.database.UserDBManager;
import com.bravalio.platform.android.facebook.FacebookHelper;
import com.bravalio.platform.android.log.SDKLog;
import com.bravalio.platform.android.login.model.XinydUser;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XinydShareUtils {

    /**
     * Holds the pending callback for every share entry point. It is set when a share starts and
     * cleared once onActivityResult fires it, or when a channel string is not recognised.
     */
    private static XinydInterface.onThirdPartyShareListener mListener;


    /**
     * Sends the image file at the given path through a chooser. From API 24 a content URI from
     * XinydFileUtils is used instead of a file URI, because file URIs can't be passed to other
     * apps on those versions.
     */
    private static void instagramShare(String uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        File media = new File(uri);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//>=24
            contentUri = XinydFileUtils.getImageContentUriFromInternal(media);
        } else {
            contentUri = Uri.fromFile(media);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // Request code 1015 routes the result back to onActivityResult, which reports success.
        Constant.activity.startActivityForResult(Intent.createChooser(shareIntent,"Share to"), 1015);
    }

    /**
     * Only the request code decides; resultCode and data are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 1015) {
            if(mListener != null){
                mListener.onSuccessed();
                // Cleared so that a later 1015 result does not notify the same listener a second
                // time.
                mListener = null;
            }
        }
    }

    /**
     * Reports the share with an empty sub-type.
     */
    public static void recordShareData(final String tpCode, String type){
        recordShareData(tpCode, type, "");
    }
    /**
     * 分享成功后调用的流程
     */
    public static void recordShareData(final String tpCode, final String type, final String subType){
        // An empty share type means nothing is reported.
        if(TextUtils.isEmpty(type)){
            return;
        }
        //event_name=share:send
        //value_1=分享类型   对应表share_record
        //value_2=设备类型  对应表deviceType
        //value_3=分享渠道  facebook=fb twitter=twitter
        new Thread(new Runnable() {
            @Override
            public void run() {
                // uid is read from Constant.currentUser when this thread runs, not when the method
                // is called.
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
                eventMap.put("event_name", "share:send");
                eventMap.put("device_id", Constant.deviceID);
                eventMap.put("uid", Constant.currentUser.getUserID());
                eventMap.put("player_id", Constant.currentPlayerID);
                eventMap.put("value_1", type);
                eventMap.put("value_2", "android");
                eventMap.put("value_3", tpCode);
                eventMap.put("value_4", subType);
                String result = null;
                try {
                    // Failures are only printed, so the caller never learns whether recording
                    // worked.
                    result = XinydNetwork.makeRequest(Constant.platformURL, eventMap, "record_share_data");
                    XinydUtils.logD("record_share_data result: " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /*
     * 深度链接 open 打点
     */
    public static void recordShareOpenData(final Uri uri, int method){
        // A null uri reports nothing.
        if(uri == null){
            return;
        }
        try {
            // The tracking value comes from adj_t, then falls back to t, then to an empty string.
            // For example, ?t=abc puts adj_t=abc into the JSON.
            String strADT = uri.getQueryParameter("adj_t");
            if(TextUtils.isEmpty(strADT))
                strADT = uri.getQueryParameter("t");
            if(TextUtils.isEmpty(strADT))
                strADT = "";

            String strARF = uri.getQueryParameter("af_prt");
            if(TextUtils.isEmpty(strARF))
                strARF = "";

            // Both tracking values are packed into one JSON string and sent as value_1.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("adj_t", strADT);
            jsonObject.put("af_prt", strARF);

            // The campaign comes from adj_campaign, then campaign, then an empty string, and is
            // sent as value_3.
            String strSubType = uri.getQueryParameter("adj_campaign");
            if(TextUtils.isEmpty(strSubType))
                strSubType = uri.getQueryParameter("campaign");
            if(TextUtils.isEmpty(strSubType))
                strSubType = "";

            String strDeepLink = uri.getQueryParameter("deep_link_value");
            String strLinkFrom = "";
            String strSubType2 = "";
            if(TextUtils.isEmpty(strDeepLink)){
                strDeepLink = "";
            }else{
                // sub_type and player_id are extracted only when deep_link_value parses as JSON.
                // For example, {"sub_type":"invite","player_id":"42"} gives value_4=invite and
                // value_5=42. A plain string still goes out in value_6, with both extracted fields
                // left empty.
                boolean isJson = XinydNetwork.isJson(strDeepLink);
                if(isJson){
                    try {
                        JSONObject objDeep = new JSONObject(strDeepLink);
                        strLinkFrom = objDeep.optString("sub_type", "");
                        strSubType2 = objDeep.optString("player_id", "");
                    } catch (JSONException e){
                    }
                }
            }
            // without a deep link value, the whole uri is reported along with the open method
            String strIndex = String.valueOf(method);
            if(TextUtils.isEmpty(strDeepLink)){
                strIndex = method + "_" + uri.toString();
            }

            // The player id falls back to the one saved on file, then to "-1", so the event always
            // carries a value.
            String strPlayerID = Constant.currentPlayerID;
            if(TextUtils.isEmpty(strPlayerID)){
                strPlayerID = XinydFileUtils.getPlayerIDFromFile();
                if(TextUtils.isEmpty(strPlayerID))
                    strPlayerID = "-1";
            }
            // When no user is logged in, the first stored user from the database is loaded and
            // becomes Constant.currentUser as a side effect. With no stored user, uid is "-1".
            String strUid = Constant.currentUser.getUserID();
            if(TextUtils.isEmpty(strUid)){
                ArrayList<XinydUser> userList = UserDBManager.getAllUser(Constant.activity);
                if(userList.size() != 0){
                    XinydUser thisUser = userList.get(0);
                    Constant.currentUser = thisUser;
                }
                strUid = Constant.currentUser.getUserID();
                if(TextUtils.isEmpty(strUid)){
                    strUid = "-1";
                }
            }

            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("player_id", strPlayerID);
            eventMap.put("uid", strUid);
            eventMap.put("value_1", jsonObject.toString());
            eventMap.put("value_2", "android");
            eventMap.put("value_3", strSubType);
            eventMap.put("value_4", strLinkFrom);
            eventMap.put("value_5", strSubType2);
            eventMap.put("value_6", strDeepLink);
            eventMap.put("value_7", strIndex);
            eventMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
            eventMap.put("event_name", "deep_link:open");

            // The map is built on the calling thread; only the request is sent on the new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = XinydNetwork.makeRequest(Constant.platformURL, eventMap, "record_share_data");
                    XinydUtils.logD("record_share_data result: " + result);
                }
            }).start();
        }catch (Exception e){
        }
    }


    /**
     * Shares a ready-made URL. Channel "mobile" sends it as plain text to a chooser, while the web
     * channels open their share page in a browser with request code 1015. An unknown channel
     * clears the listener and returns before recording. In every other case the share is recorded,
     * even when url is empty and nothing was opened.
     */
    public static void sdkShare(final String channel, String url, final String type, XinydInterface.onThirdPartyShareListener listener){
        mListener = listener;
        if (!TextUtils.isEmpty(url)){
            if(channel.equals("mobile")){
                // The text chooser starts without a request code, so onActivityResult does not
                // fire mListener on this path.
                shareTextToOtherApp(url);
            }else{
                try {
                    String strUrl = "";
                    switch (channel) {
                        case "twitter":
                            // URLEncoder turns spaces into +, while the line branch uses
                            // Uri.encode, which gives %20.
                            strUrl = "https://twitter.com/intent/tweet?url=" + URLEncoder.encode(url, "UTF-8");
                            break;
                        case "line":
                            strUrl = "https://social-plugins.line.me/lineit/share?url=" + Uri.encode(url);
                            break;
                        case "mobile":
                            shareTextToOtherApp(url);
                            break;
                        case "vk":
                            strUrl = "https://vk.com/share.php?url=" + URLEncoder.encode(url, "UTF-8");
                            break;
                        default:
                            mListener = null;
                            return;
                    }
                    XinydUtils.logE(channel + " share url:" + strUrl);
                    if(!TextUtils.isEmpty(strUrl)){
                        final Uri httpUri = Uri.parse(strUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, httpUri);
                        Constant.activity.startActivityForResult(intent, 1015);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        recordShareData(channel, type);
    }

    /**
     * Builds a share page URL on the platform server that carries the title, image and redirect
     * target, then wraps it in the channel's share URL. "instagram" instead sends the local image
     * file at img_src. As in sdkShare, an unknown channel clears the listener and returns before
     * recording.
     */
    public static void share(final String channel, String type, String title, String description, String img_src, final String redirect_url, String tags, XinydInterface.onThirdPartyShareListener listener){
        mListener = listener;
        if(channel.equals("instagram")){
            instagramShare(img_src);
        }else{
            String platformURL = Constant.platformURL;
            try {
                String strUrl = "";
                switch (channel) {
                    // Each inner page parameter is encoded once and the whole inner URL is encoded
                    // again, because it travels as the url value of the outer link.
                    case "twitter":
                        // Hash signs are stripped so the hashtags parameter gets bare tags; for
                        // example "#a,#b" becomes "a,b".
                        String str_tags = tags;
                        if(!TextUtils.isEmpty(tags)){
                            str_tags = tags.replaceAll("#","");
                        }
                        //具体是这样分享:https://twitter.com/intent/tweet?text=your tweet text&hashtags=your hash tag&url={照片url}
                        strUrl = "https://twitter.com/intent/tweet?text="+URLEncoder.encode(description, "UTF-8")+"&hashtags="+Uri.encode(str_tags)+"&url="+URLEncoder.encode(Constant.platformURL + "home/twitter_share?&title=" + URLEncoder.encode(title, "UTF-8") + "&image=" + URLEncoder.encode(img_src, "UTF-8") + "&redirect_url=" + URLEncoder.encode(redirect_url, "UTF-8"), "UTF-8");
                        break;
                    case "line":
                        strUrl = "https://social-plugins.line.me/lineit/share?url=" + Uri.encode(platformURL + "home/line_share?" + Constant.platformURL + "&title=" + URLEncoder.encode(title, "UTF-8") + "&description=" + URLEncoder.encode(description, "UTF-8") + "&image=" + URLEncoder.encode(img_src, "UTF-8") + "&redirect_url="+URLEncoder.encode(redirect_url, "UTF-8"));
                        break;
                    case "mobile":
                        // Only the description is shared here, and strUrl stays empty, so no
                        // browser is opened.
                        shareTextToOtherApp(description);
                        break;
                    case "vk":
                        strUrl = "https://vk.com/share.php?url=" + URLEncoder.encode(Constant.platformURL + "home/vk_share?&image=" + URLEncoder.encode(img_src, "UTF-8") + "&redirect_url=" + URLEncoder.encode(redirect_url, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8"), "UTF-8");
                        break;
                    default:
                        mListener = null;
                        return;
                }
                XinydUtils.logD(channel + " share url:" + strUrl);
                if(!TextUtils.isEmpty(strUrl)){
                    final Uri httpUri = Uri.parse(strUrl);
                    XinydUtils.logE("share parse: " + httpUri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, httpUri);
                    Constant.activity.startActivityForResult(intent, 1015);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        recordShareData(channel, type);
    }



    /*
     *  分享图片
     *  String uri : 图片文件路径
     */
    public static void shareImageToOtherApp(String uri){
        // From API 24 the file goes through FileProvider with authority packageName +
        // ".fileprovider", which must match a provider declared in the manifest, and the receiver
        // is granted read access. Any failure is logged rather than thrown.
        try{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            File media = new File(uri);
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//>=24

                contentUri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", media);
                // Provide read access
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
            }
            Constant.activity.startActivityForResult(Intent.createChooser(shareIntent,"Share to"), 1015);
        } catch(Exception e){
            SDKLog.writeExceptionLog(e);
        }
    }


    /**
     * Runs on the UI thread because it starts activities. "fb" hands off to FacebookHelper with
     * the listener. "mobile" shares the text, records it and reports success at once, since its
     * chooser returns no result. Other codes do nothing.
     */
    private static void shareLink(final String tpCode, final String type, final String subType, final String url, final XinydInterface.onThirdPartyShareListener listener) {
        Constant.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(tpCode.equals("fb")){
                    FacebookHelper.share(type, subType, url, listener);
                }
                if(tpCode.equals("mobile")){
                    shareTextToOtherApp(url);
                    recordShareData(tpCode, type, subType);
                    listener.onSuccessed();
                    mListener = null;
                }
            }
        });
    }

    /**
     * Asks the server for a short link on a background thread, then shares it through the private
     * shareLink. An unsuccessful result, an empty url or any exception calls listener.onFailed on
     * that background thread.
     */
    public static void shareLink(final String tpCode, final String type, final String subType, final String deeplinkVaule, final String imgSrc, final String title, final String desc, final String linkParams, final XinydInterface.onThirdPartyShareListener listener){
        mListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("share_type", type);
                params.put("sub_type", subType);
                params.put("img_src", imgSrc);
                params.put("title", title);
                params.put("desc", desc);
                params.put("deep_link_value", deeplinkVaule);
                params.put("link_params", linkParams);
                // This request blocks, which is why it runs on its own thread.
                CommonResult result = XinydNetwork.makeNewApiRequestLoadBalance(params, "share/get_short_link");
                XinydUtils.logE("get_short_link result -> " + result.toString());
                if(result.isSuccess()){
                    try {
                        JSONObject thisData = result.getData();
                        String url = thisData.optString("url", "");
                        if(!TextUtils.isEmpty(url)){
                            shareLink(tpCode, type, subType, url, listener);
                        }else{
                            listener.onFailed();
                        }
                    }catch (Exception e){
                        listener.onFailed();
                    }
                }else{
                    listener.onFailed();
                }
            }
        }).start();
    }


    // 其他的app打开
    public static void shareTextToOtherApp(String text){
        // Started without a request code, so completion is never reported back.
        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, text);
        textIntent.setType("text/plain");
        Constant.activity.startActivity(Intent.createChooser(textIntent, ""));
    }

}
