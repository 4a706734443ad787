/*
 * Holds one process-wide MPOS settings object: fixed message framing values, a terminal link
 * config, two HTTP host configs and a table of status-code texts. The constructor builds
 * everything once, and getInstance creates it on first use and then returns the same object. As a
 * result, the host URLs take the value of AppConfig.apiBaseUrl at that first call and do not
 * follow later changes to it.
 */
package com.pax.mpos.config;

import android.content.Context;

import com.elravo.ifa.app.standard.AppConfig;
import com.pax.mpos.pos.MPosPosConfig;
import com.pax.mpos.process.posp.client.MPosHttpConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * MPOS 配置：终端通讯超时、报文头、字符集，以及 IDG（设备管理）与 IPG（支付网关）两个主机。
 * 两个主机都在应用的服务端地址下（AppConfig.apiBaseUrl）。第一次 getInstance 时建立，之后可传 null。
 */
public class MPosConfig {
	private static MPosConfig instance;

	/**
	 * Field initializers run before the constructor body, so charset is already set when it is
	 * copied into the terminal config and both HTTP configs.
	 */
	private String charset = "GBK";
	private String tpdu = "6000030000";
	private String head = "603100000000";
	private String appFlag = "01";
	private MPosPosConfig terminalConfig;
	private MPosHttpConfig idgConfig;
	private MPosHttpConfig ipgConfig;
	/** 错误码 -> 描述；为空时使用 MPosErrorCodeMapper 的默认描述 */
	private Map<Short, String> errorMap = new HashMap<Short, String>();

	private MPosConfig() {
		terminalConfig = new MPosPosConfig();
		terminalConfig.setCharset(charset);
		terminalConfig.setTimeout("30000");
		terminalConfig.setAckTimeout("2000");
		terminalConfig.setManualTimeout("60000");
		idgConfig = httpConfig("/mpos/idg");
		ipgConfig = httpConfig("/mpos/ipg");
		// Keys are cast to short, so codes at or above 0x8000 are stored as negative values, e.g.
		// 0x9000 becomes -28672. Lookups must use the same cast, which is what
		// Utils.shortFromByteArray yields when it reads two big-endian bytes.
		errorMap.put((short) 0x9000, "成功");
		errorMap.put((short) 0xD001, "连接终端失败");
		errorMap.put((short) 0xD002, "与终端通讯失败");
		errorMap.put((short) 0xD005, "终端需要激活");
		errorMap.put((short) 0xD007, "终端应用需要更新");
		errorMap.put((short) 0xC001, "连接支付平台失败");
		errorMap.put((short) 0xC002, "与支付平台通讯失败");
		errorMap.put((short) 0xC003, "支付平台数据错误");
		errorMap.put((short) 0xC004, "支付平台返回失败");
		// This text is a format template with one %s slot for an argument.
		errorMap.put((short) 0xC005, "支付平台通讯异常[%s]");
		errorMap.put((short) 0xA002, "不支持的功能");
		errorMap.put((short) 0xA003, "参数错误");
		errorMap.put((short) 0xA005, "界面未响应，交易中止");
		errorMap.put((short) 0xB001, "系统异常");
		errorMap.put((short) 0xB009, "私有域数据错误");
	}

	private MPosHttpConfig httpConfig(String path) {
		MPosHttpConfig config = new MPosHttpConfig();
		// A null base URL becomes "", so the URL is then just the path, e.g. "/mpos/idg", and the
		// domain is empty.
		String base = AppConfig.apiBaseUrl == null ? "" : AppConfig.apiBaseUrl;
		config.setUrl(base + path);
		config.setDomain(base);
		config.setCharset(charset);
		config.setContentType("application/octet-stream");
		config.setConnectTimeout("30000");
		config.setTimeout("60000");
		config.setBufferSize("4096");
		config.setUserAgent("MPOS");
		return config;
	}

	/**
	 * The context argument plays no part in construction; synchronized keeps two threads from each
	 * building an instance.
	 */
	public static synchronized MPosConfig getInstance(Context context) {
		if (instance == null) {
			instance = new MPosConfig();
		}
		return instance;
	}

	public String getCharset() {
		return charset;
	}

	public String getTpdu() {
		return tpdu;
	}

	public String getHead() {
		return head;
	}

	public String getAppFlag() {
		return appFlag;
	}

	public MPosPosConfig getTerminalConfig() {
		return terminalConfig;
	}

	public MPosHttpConfig getIdgConfig() {
		return idgConfig;
	}

	public MPosHttpConfig getIpgCofnig() {
		return ipgConfig;
	}

	public Map<Short, String> getErrorMap() {
		return errorMap;
	}
}
