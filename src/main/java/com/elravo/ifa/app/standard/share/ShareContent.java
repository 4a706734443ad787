package com.elravo.ifa.app.standard.share;

/**
 * Base share payload. type selects the handler in WxShareManager.share and must match the
 * subclass.
 */
public class ShareContent {
    public int type = 3;    //1 text, 2 img, 3 webpage
    public boolean timeline = false;    // false 分享微信好友， true 分享微信朋友圈

}
