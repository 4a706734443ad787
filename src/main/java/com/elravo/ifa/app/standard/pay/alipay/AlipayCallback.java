package com.elravo.ifa.app.standard.pay.alipay;

/**
 * 支付宝支付结果回调（在主线程回调）
 */
public abstract class AlipayCallback {

    /** 用户取消 */
    public abstract void onCancel();

    /** 支付成功，需查询订单确认 */
    public abstract void onSuccess(String tips);

    /** 支付失败 */
    public abstract void onFail(String tips);

    /** 支付结果确认中 */
    public abstract void onPending(String tips);
}
