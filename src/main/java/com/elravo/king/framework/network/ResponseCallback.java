package com.elravo.king.framework.network;

import java.util.Map;

/**
 * 请求结果回调，见 BaseActivity.createRequest / createRequestWithFlags
 */
public interface ResponseCallback {

	/**
	 * 请求成功（含 result）
	 */
	void onSuccess(Map<?, ?> response);

	/**
	 * 请求失败（含 error）
	 *
	 * @return 是否继续显示默认的错误提示
	 */
	boolean onFailure(Map<?, ?> response);
}
