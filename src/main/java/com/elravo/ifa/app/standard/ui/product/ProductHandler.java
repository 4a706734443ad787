package com.elravo.ifa.app.standard.ui.product;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

/**
 * 处理6001：把推送标签设为JPush别名
 */
class ProductHandler extends Handler {

    private final AllProductFragment fragment;

    ProductHandler(AllProductFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 6001 && fragment.getActivity() != null) {
            JPushInterface.setAliasAndTags(fragment.getActivity().getApplicationContext(),
                    (String) msg.obj, null, fragment.tagAliasCallback);
        }
    }
}
