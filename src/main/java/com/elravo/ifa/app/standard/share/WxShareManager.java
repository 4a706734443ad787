/*
 * Sends text, image or webpage shares to WeChat, to a single chat or to Moments depending on the
 * content's timeline flag. share first checks that WeChat is installed and new enough, toasting
 * the reason when not, then dispatches on the type code to one builder. That builder casts the
 * content to its subclass, fills a WXMediaMessage and sends a SendMessageToWX request through the
 * IWXAPI created in the constructor. Thumbnails are scaled to 100 by 100 pixels and PNG-encoded by
 * compressToPng. handleIntent passes the activity's intent back to the same API for result
 * callbacks.
 */
package com.elravo.ifa.app.standard.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class WxShareManager {
    private Context context;
    private IWXAPI api;

    public final String appId = "WX_APP_ID_PLACEHOLDER";

    /**
     * Width and height in pixels of every thumbnail; scaling to both ignores the source aspect
     * ratio.
     */
    private final int thumbSize = 100;

    public WxShareManager(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Appends the current time in milliseconds to the type, so "img" at time 1234 gives "img1234";
     * a null type gives just "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Quality 100 is ignored for lossless PNG; a compress error is only printed, and the bytes
     * written so far are still returned, possibly an empty array.
     */
    public static byte[] compressToPng(Bitmap bitmap) {
        byte[] result = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = output.toByteArray();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Casts without checking, so content must be a ShareText; the same text also becomes the
     * message description.
     */
    private void shareText(ShareContent content) {
        ShareText p = (ShareText) content;
        WXTextObject textObj = new WXTextObject();
        textObj.text = p.text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = p.text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = p.timeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Requires TIMELINE_SUPPORTED_SDK_INT for every share, including ones to a single chat;
     * returns false after a toast when WeChat is missing or too old.
     */
    private boolean checkShareAvailable() {
        boolean isShareAvailable = false;
        if (isWeChatInstalled()) {
            if (api.getWXAppSupportAPI() < Build.TIMELINE_SUPPORTED_SDK_INT)
                Toast.makeText(context, "您的微信客户端版本较低,无法分享给好友哦！",
                        Toast.LENGTH_SHORT).show();
            else
                isShareAvailable = true;
        } else {
            Toast.makeText(context, "您尚未安装微信客户端，无法分享给好友哦！",
                    Toast.LENGTH_SHORT).show();
        }

        return isShareAvailable;
    }

    /**
     * Stops with a toast before sending if the file is missing, cannot be decoded, or its PNG
     * thumbnail exceeds 32 KB; the full image goes by path and only the thumbnail goes as bytes.
     */
    private void shareImage(ShareContent content) {
        ShareImage p = (ShareImage) content;
        File imageFile = new File(p.imagePath);
        if (!imageFile.exists()) {
            Toast.makeText(context, "分享的图片不存在",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(p.imagePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap bmp = BitmapFactory.decodeFile(p.imagePath);
        if (bmp == null) {
            Toast.makeText(context, "分享的图片不存在",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
        bmp.recycle();
        msg.thumbData = compressToPng(thumbBmp);
        // Up to 32768 bytes pass. At 32769 bytes or more the share is rejected.
        if (msg.thumbData.length > 32 * 1024) {
            Toast.makeText(context, "您分享的图片过大",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = p.timeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * thumbUrl is loaded twice, once to test and once to scale; when it yields no bitmap, the
     * bundled wx_share drawable becomes the thumbnail.
     */
    private void shareWebpage(ShareContent content) {
        ShareWebpage p = (ShareWebpage) content;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = p.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = p.title;
        msg.description = p.description;
        if (ImageUtils.loadBitmap(p.thumbUrl) != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(ImageUtils.loadBitmap(p.thumbUrl), thumbSize, thumbSize, true);
            msg.thumbData = compressToPng(thumb);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_share);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
            bitmap.recycle();
            msg.thumbData = compressToPng(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = p.timeline == true ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void handleIntent(Activity activity) {
        // The activity must implement IWXAPIEventHandler, otherwise the cast throws
        // ClassCastException.
        api.handleIntent(activity.getIntent(), (IWXAPIEventHandler) activity);
    }

    /**
     * Type 1 goes to shareText, 2 to shareImage and 3 to shareWebpage; any other value returns
     * silently after the availability check, which may already have shown a toast.
     */
    public void share(ShareContent content) {
        if (checkShareAvailable() == false)
            return;

        switch (content.type) {
            case 1:
                shareText(content);
                break;
            case 2:
                shareImage(content);
                break;
            case 3:
                shareWebpage(content);
                break;
            default:
                break;
        }
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }
}
