/*
 * Shares links, text, local images or downloaded images through Android's ACTION_SEND and reports
 * results to the game as a JSON string holding a status, "1" for success or "2" for failure, and a
 * message. share stores the caller's callback and parameters in fields, parses them into a
 * ShareBean and dispatches on its type. The network-image path downloads into app storage, caches
 * by an MD5 of the URL and then shares through shareImageFile, whose asynchronous results read the
 * stored callback. init must supply an Activity first, since every share path starts activities
 * from mActivity. Failure messages carry negative codes that identify the step that failed.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.ShareBean;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@APlug(name = "SystemSocialPlugin")
public class SystemSocial extends Plug {

    /**
     * Callback of the most recent share call; the download and UI-thread callbacks read this field
     * when they fire, so a newer share call replaces the receiver of an older call's result.
     */
    private OptCallBack<String> mShareCallable;
    private String mShareParams;
    /**
     * Null when init got no Context or one that is not an Activity; share then fails at once with
     * -110.
     */
    private Activity mActivity;

    @Override
    public void init(Context context) {
        if (context != null) {
            try {
                // A non-Activity Context throws ClassCastException here, which is logged and
                // leaves mActivity null.
                mActivity = (Activity) context;
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    @APlugFunc
    public void share(OptCallBack<String> optCallBack, String params) {
        try {
            MLog.d("调用系统分享 " + params);
            mShareCallable = optCallBack;
            mShareParams = params;
            if (mActivity == null) {
                // Reports through the argument, which the field now also holds.
                notifyGame("2", "share fail (-110)", optCallBack);
                return;
            }
        } catch (Exception e) {
            MLog.e(e);
            return;
        }
        try {
            // A null result means params could not be parsed; the user sees a localized toast and
            // the game gets -111 with that text prepended.
            ShareBean shareBean = ShareBean.parseShareBean(params);

            if (shareBean == null) {
                String errMsg = SeaResUtil.getString("lt_android_data_format_msg");
                Toast.makeText(mActivity, errMsg, Toast.LENGTH_LONG).show();
                notifyGame("2", errMsg + "share fail (-111)", mShareCallable);
                return;
            }

            String type = shareBean.getType();
            // A blank type is reported as -101 instead of reaching the default branch.
            if (PreCheck.isAnyBlank(type)) {
                notifyGame("2", "share fail (-101)", mShareCallable);
                return;
            }
            // Type codes: "1" sends the share URL as text, "2" an image from a path, "4" the
            // description as text and "5" an image downloaded from the share URL; any other value
            // shows the invalid-way toast.
            switch (type) {
                case "1": {
                    //分享链接
                    Intent action_send = new Intent(Intent.ACTION_SEND);
                    action_send.setType("text/plain");
                    action_send.putExtra(Intent.EXTRA_TEXT, shareBean.getShareUrl());
                    // Success is reported as soon as the sending activity is started, not when the
                    // user finishes sharing.
                    mActivity.startActivity(action_send);
                    notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    break;
                }
                case "2": {
                    //分享图片
                    Intent action_send = new Intent(Intent.ACTION_SEND);
                    action_send.setType("image/*");

                    Uri uri = null;
                    String imagePath = shareBean.getShareUrl();
                    try {
                        Bitmap bitmap = null;
                        // Paths beginning with "/" are decoded and inserted into the MediaStore
                        // image collection to get a content URI; other strings go to
                        // getImageContentUri(Context, String), which only yields a URI for an
                        // existing file.
                        if (imagePath.startsWith("/")) {//应用内部图片
                            bitmap = BitmapFactory.decodeFile(imagePath);
                            //将bitmap转为uri
                            uri = Uri.parse(MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null));
                        } else {//外部图片
                            uri = getImageContentUri(mActivity, imagePath);
                        }
                    } catch (Exception e) {
                        // A failure in either branch is logged and leaves uri null, which is
                        // reported below as -102.
                        MLog.e(e);
                    }

                    if (uri == null) {
                        MLog.e("图片解析失败");
                        Toast.makeText(mActivity, "photo is not exists", Toast.LENGTH_SHORT).show();
                        notifyGame("2", "share fail (-102)", mShareCallable);
                        return;
                    } else {
                        MLog.e("分享图片地址为：" + uri.toString());
                    }

                    action_send.putExtra(Intent.EXTRA_STREAM, uri);
                    // Read permission is added only for content URIs; file URIs from Uri.fromFile
                    // do not take it.
                    if (uri.toString().startsWith("content")) {
                        action_send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Unlike type "5", this starts the intent directly, without a chooser, on the
                    // calling thread.
                    mActivity.startActivity(action_send);
                    notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    break;
                }
                case "4": {
                    //分享文字
                    Intent action_send = new Intent(Intent.ACTION_SEND);
                    action_send.setType("text/plain");
                    action_send.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                    mActivity.startActivity(action_send);
                    notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    break;
                }
                case "5": {
                    shareNetImage(mActivity, shareBean);
                    break;
                }
                default: {
                    Toast.makeText(mActivity, SeaResUtil.getString("lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
                    notifyGame("2", SeaResUtil.getString("lt_share_way_invalid_msg"), mShareCallable);
                    break;
                }
            }

        } catch (Exception e) {
            try {
                MLog.e("SystemSocial:", e);
                notifyGame("2", "share fail (-103)", mShareCallable);
            } catch (Exception ex) {
                MLog.e(ex);
            }
        }
    }

    /**
     * String-path lookup used by type "2": on Android N and above it builds a FileProvider URI
     * under the ".lineins.fileprovider" authority, below N a plain file URI; it returns null when
     * the path is missing or is not a regular file, or when the lookup throws.
     */
    private static Uri getImageContentUri(Context context, String imagePath) {
        Uri uri = null;
        try {
            File imageFile = new File(imagePath);
            if (imageFile.exists() && imageFile.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".lineins.fileprovider", //与清单文件中使用provider中的属性authorities的值保持一致
                            imageFile);
                }else{
                    uri = Uri.fromFile(imageFile);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }

        return uri;
    }

    private void shareNetImage(Activity activity, ShareBean shareBean) {
        try {
            //下载图片到内部空间
            String imagePath = shareBean.getShareUrl();
            // Downloads land in files/image in app storage under the MD5 of the URL plus ".png",
            // so sharing the same URL twice downloads it only once and the second call takes the
            // cached branch.
            String filePath = activity.getFilesDir().getAbsolutePath() + File.separator + "image";
            String fileName = MD5Util.getMd5(imagePath) + ".png";

            File file = new File(filePath + File.separator + fileName);
            if (file.exists()) {
                MLog.d("图片已存在于本地，无需下载：" + fileName);
                shareImageFile(activity, file, shareBean);
            } else {
                File folder = new File(filePath);
                // Creates the folder before the download so the save path points at a directory.
                folder.mkdirs();
                HttpManager.getInstanse().httpRequest().downloadFile().url(imagePath).setConnectTimeout(5)
                        .saveFilePath(filePath).setSaveFileName(fileName)
                        .execute(new FileCallback() {
                            @Override
                            public void onProgress(int progress, long total, boolean done) {

                            }

                            @Override
                            public void onError(Throwable throwable, long httpCode) {
                                MLog.e("下载图片失败: ", throwable);
                                // The HTTP code is not included in the message; any download
                                // failure reports -104.
                                notifyGame("2", "share fail (-104)", mShareCallable);
                            }

                            @Override
                            public void onResponse(File file, long code, double speed, double timeCost) {
                                // The downloaded file goes through the same existence check and
                                // URI lookup as a cached one.
                                shareImageFile(activity, file, shareBean);
                            }
                        });
            }
        } catch (Exception e) {
            MLog.e(e);
            // Catches failures while setting up the download, such as building the path or
            // starting the request.
            notifyGame("2", "share fail (-109)", mShareCallable);
        }

    }


    /**
     * Shares a file already on disk through a chooser: -105 for a missing file, -106 when no URI
     * can be made, -107 for a failure inside the UI-thread task and -108 for one before it is
     * posted.
     */
    private void shareImageFile(Activity activity, File imageFile, ShareBean shareBean) {
        try {
            if (imageFile == null || !imageFile.exists()) {
                MLog.d("下载图片失败");
                notifyGame("2", "share fail (-105)", mShareCallable);
                return;
            }
            // With a File argument this resolves to the instance overload, which uses the
            // ".ltseashare.fileprovider" authority on every Android version, not the String
            // overload used by type "2".
            Uri uri = getImageContentUri(activity, imageFile);
            if (uri == null) {
                MLog.e("图片解析失败");
                notifyGame("2", "share fail (-106)", mShareCallable);
                return;
            }
            // The share starts on the UI thread whether shareImageFile was reached from the cache hit or
            // from the download callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);

                        // The description is put under three extra keys so receivers that read any
                        // one of them get the text.
                        if (!TextUtils.isEmpty(shareBean.getDescription())) {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                            shareIntent.putExtra("sms_body", shareBean.getDescription());
                            shareIntent.putExtra("Kdescription", shareBean.getDescription());
                        }

                        String title = shareBean.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        }
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The chooser's heading is the title, which may be empty; the grant flag
                        // below goes on the chooser that wraps the share intent.
                        Intent chooser = Intent.createChooser(shareIntent, title);
                        if (uri.toString().startsWith("content")) {
                            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        activity.startActivity(chooser);

                        notifyGame("1", SeaResUtil.getString("lt_android_success_text"), mShareCallable);
                    } catch (Exception e) {
                        MLog.e(e);
                        notifyGame("2", "share fail (-107)", mShareCallable);
                    }
                }
            });
        } catch (Exception e) {
            MLog.e(e);
            notifyGame("2", "share fail (-108)", mShareCallable);
        }

    }

    /**
     * Builds {"status": status, "message": msg} and delivers it as one JSON string; with a null
     * callback nothing is sent.
     */
    private void notifyGame(String status, String msg, OptCallBack<String> callable) {
        try {
            Map<String, String> result = new HashMap<>();
            result.put("status", status);
            result.put("message", msg);
            if (callable != null) {
                callable.onComplete(GsonUtil.toJson(result));
            }
        } catch (Exception e) {
            MLog.e(e);
            // If building or delivering the result throws, the callback's onError receives the
            // exception instead.
            if (callable != null) {
                callable.onError(e);
            }
        }
    }

    private Uri getImageContentUri(Context context, File imageFile) {
        Uri uri = null;
        try {
            // Returns null for a null, missing or non-regular file, or when FileProvider cannot
            // map it.
            if (imageFile != null) {
                if (imageFile.exists() && imageFile.isFile()) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ltseashare.fileprovider", //与清单文件中使用provider中的属性authorities的值保持一致
                            imageFile);
                }
            }
        } catch (Exception e) {
            MLog.e("获取图片uri失败：", e);
        }
        return uri;
    }


    /**
     * The application-start hook and the lifecycle overrides below do nothing in this plugin.
     */
    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
