/*
 * Drives one POS payment as a chain of device messages. start connects through PosCommands; each
 * device event comes back through depatchEvent, is queued on this handler's looper and parsed in
 * handleMessage. After a successful step, the command named in the response chooses the next
 * device call. Outcomes go to the PayCallback: onProcess after online or EMV processing, and
 * onResult on cancel or failure, each followed by a sound and completeTransaction. Dialog updates
 * are posted to uiHandler.
 */
package com.bravelio.plugin.pos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elravo.ifa.base.ui.dialog.TipDialog;
import com.bravelio.plugin.common.ConfigLoader;
import com.bravelio.plugin.model.PayRequest;
import com.bravelio.plugin.pay.PayCallback;
import com.bravelio.plugin.util.StringUtils;
import com.pax.mpos.service.MPosHandler;
import com.pax.mpos.service.MPosMessage;

/**
 * 消息处理
 *
 */
public class PosEventHandler extends MPosHandler {
	private PosRequest request;
	/**
	 * Receives onProcess and onResult; it is used without a null check.
	 */
	private PayCallback cardHandler;

	private Activity activity;
	private String deviceName;
	private PayRequest paymentInfo;
	/**
	 * new Handler() binds to the looper of the constructing thread, so construction needs a thread
	 * with a looper.
	 */
	private Handler uiHandler = new Handler();

	public PosEventHandler(Looper looper,PosRequest pr,PayCallback handler){
		super(looper);
		this.request = pr;
		this.cardHandler = handler;
	}
	
	/**
	 * Sets the fields that handleMessage reads, so it must run before any event arrives.
	 */
	public void start(Activity activity, String deviceName,String mac, PayRequest payRequest){
		this.activity = activity;
		this.deviceName = deviceName;
		this.paymentInfo = payRequest;
		PosCommands.connect(activity, this, deviceName,mac);
	}
	
	@Override
	public boolean depatchEvent(int id, MPosMessage msg) {
		// Wrapping each event in a Message makes handleMessage process events one at a time on
		// this handler's looper.
		return sendMessage(this.obtainMessage(id, msg));
	}
	
	@Override
	public void handleMessage(Message msg){
		final PosResponse response = PosParser.parse(msg);
		String code = response.getCode(); 
		String data = response.getData();
		String ecode = response.getExtraCode();
		String ecardInfo = response.getCardInfo();
		
		// App callbacks are progress notices: stages 1 to 4 pick fixed prompts, and any other
		// stage uses the "tipcommon" config with % replaced by the device name and # by the hint.
		if(response.getMsgType()==MPosMessage.MSG_APPCALLBACK){// 显示等待信息
			Runnable waitUI = null;
			if(response.getStage()==1){
				waitUI = new Runnable(){public void run() {
					DialogHelper.showDialogFor(activity, TipDialog.class, "正在支付", "已配对设备["+deviceName+"]\n请选择应用.....");
					DialogHelper.playSound(activity, PaymentLauncher.selectAppRes);
				}};
				uiHandler.post(waitUI);
			}else if(response.getStage()==2){
				waitUI = new Runnable(){public void run() {
					ProcessInfo process = ConfigLoader.getProcessInfo("enterpin");
					DialogHelper.showDialogFor(activity, TipDialog.class, process.getTitle(), process.getContent().replace("%", deviceName));
					DialogHelper.playSound(activity, PaymentLauncher.enterPinRes);
				}};
				uiHandler.post(waitUI);
			}else if(response.getStage()==3){
				waitUI = new Runnable(){public void run() {
					ProcessInfo process = ConfigLoader.getProcessInfo("paywating");
					DialogHelper.showDialogFor(activity, TipDialog.class, process.getTitle(), process.getContent().replace("%", deviceName));
				}};
				uiHandler.post(waitUI);
			}else if(response.getStage()==4){
				waitUI = new Runnable(){public void run() {
					DialogHelper.showDialogFor(activity, TipDialog.class, "正在支付", "已配对设备["+deviceName+"]\n请输入身份认证信息!");
					DialogHelper.playSound(activity, PaymentLauncher.enterIdRes);
				}};
				uiHandler.post(waitUI);
			}else{
				waitUI = new Runnable(){public void run() {
					ProcessInfo process = ConfigLoader.getProcessInfo("tipcommon");
					DialogHelper.showDialogFor(activity, TipDialog.class, process.getTitle(), process.getContent().replace("%", deviceName).replace("#", response.getHint()));
				}};
			}
			uiHandler.post(waitUI);
			// Once the prompt is queued, the device is told to show its waiting state.
			PosCommands.showWaiting(activity, true, this);
		}else if(response.getMsgType()==MPosMessage.MSG_FUNCTION_RESULT_SUCCESS){
			// "9000" marks a successful step, and the response's command selects the next call.
			if(response.getCode().equals("9000")){
				if(response.getCommand().equals("readTerminalInfo")){ // 开机信息读取完成
					PosCommands.queryDevice(activity, this);
				}else if(response.getCommand().equals("checkDeviceStaus")){ // 设备状态检查完成
					PosCommands.checkDeviceStatus(activity, this.request.getProductCode(), this.request.getMerchantCode(),this.request.getDescription(),this.request.getOrderNo(),this.request.getRemark(), PosUtils.getDeviceId(activity), PosUtils.generateId(),"n","n", this);
				}else if(response.getCommand().equals("transactionStart")){// 交易初始化完成，开始交易处理
					PosCommands.transactionStart(activity, "SI", "n", "n", "n", "n", "n", this);
				}else if(response.getCommand().equals("readCard")){ // 读卡完成，根据方式返回相应的处理
					// "I" reads an inserted card using the amount, and "S" reads a swiped card;
					// any other mode sends nothing further.
					if(response.getReadMode().equals("I")){
						// Without payment info, the amount is sent as an empty string.
						String amount = (paymentInfo==null)?"":paymentInfo.getAmount();
						PosCommands.readCardInsert(activity, amount, this);
					}else if(response.getReadMode().equals("S")){
						PosCommands.readCardSwipe(activity, "n", this);
					}
				}else if(response.getCommand().equals("inputPIN")){// 输入密码
					String amount = (paymentInfo==null)?"":paymentInfo.getAmount();
					PosCommands.inputPin(activity, amount, this);
				}else if(response.getCommand().equals("onlineProcess")){// 联机处理
					// Online or EMV processing ends the flow as a success: the callback runs
					// first, then the sound, then the session is completed.
					cardHandler.onProcess();
					DialogHelper.playSound(activity, PaymentLauncher.transSuccRes);
					PosCommands.completeTransaction(activity, this);
				}else if(response.getCommand().equals("emvProcess")){// EMV处理
					cardHandler.onProcess();
					DialogHelper.playSound(activity, PaymentLauncher.transSuccRes);
					PosCommands.completeTransaction(activity, this);
				}else if(response.getCommand().equals("deviceActive")){// 设备激活
					PosCommands.queryDevice(activity, this);
				}else if(response.getCommand().equals("firmwareUpdate")){
					Runnable waitUI = new Runnable(){
						public void run() {
							DialogHelper.showDialogFor(activity, TipDialog.class, "更新成功", "设备固件更新成功，请等待重新启动");
						}
					};
					uiHandler.post(waitUI);
					PosCommands.completeTransaction(activity, this);
				}
			}else{
				// Other codes on a success message: D005 starts activation and D007 an app update,
				// and both continue the flow; 6F02 is reported as a cancel; anything else is
				// reported as a failure.
				if(code.equals("D005")){
					Runnable waitUI = new Runnable(){public void run() {
						DialogHelper.showDialogFor(activity, TipDialog.class, "正在处理", "已配对设备["+deviceName+"]\n设备激活中，请稍候.....");
					}};
					uiHandler.post(waitUI); PosCommands.activateDevice(activity, this);
				}else if(code.equals("D007")){ // 设备应用更新
					Runnable waitUI = new Runnable(){public void run() {
						DialogHelper.showDialogFor(activity, TipDialog.class, "正在处理", "已配对设备["+deviceName+"]\n设备应用更新中，请稍候.....");
					}};
					uiHandler.post(waitUI); PosCommands.updateApp(activity, this);
				}else if(code.equals("6F02")){ // 支付取消 
					cardHandler.onResult(code,data);
					DialogHelper.playSound(activity, PaymentLauncher.transCnclRes);
					PosCommands.completeTransaction(activity, this);					
				}else{
					// A non-blank extra code takes precedence and is reported with the card info
					// instead of code and data.
					if(StringUtils.isBlank(ecode)){
						cardHandler.onResult(code,data);
					}else{
						cardHandler.onResult(ecode, ecardInfo);
					}
					
					DialogHelper.playSound(activity, PaymentLauncher.transFailRes);
					PosCommands.completeTransaction(activity, this);
				}
			}
		}else if(response.getMsgType()==MPosMessage.MSG_FUNCTION_RESULT_FAIL){// 失败结果
			if(StringUtils.isBlank(ecode)){
				cardHandler.onResult(code,data);
			}else{
				cardHandler.onResult(ecode, ecardInfo);
			}
			
			DialogHelper.playSound(activity, PaymentLauncher.transFailRes);
			PosCommands.completeTransaction(activity, this);
		}
	}
}
