/*
 * Runs a Bluetooth MPOS card-reader payment from one shared instance. start checks the user ID and
 * amount, then either asks the user to turn Bluetooth on or fetches the user and fa terminal
 * numbers over JSON-RPC. searchBluetooth lists paired devices whose name contains D180, registers
 * two broadcast receivers, and runs adapter discovery on a worker thread that polls the volatile
 * discoveryFinished flag; the finished broadcast, a 20 second timeout, a pick or a cancel sets
 * that flag. Each hit rebuilds the list shown in DeviceSelectDialog. Choosing a device requests an
 * order, and uiHandler hands the returned order ID to the payment plugin, whose outcome goes to
 * the ActionCallback.
 */
package com.elravo.ifa.app.standard.devicepicker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.DeviceInfo;
import com.elravo.ifa.app.standard.model.MposDeviceActionObject;
import com.elravo.ifa.base.ui.dialog.TipDialog;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.ResponseCallback;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.LoadingDialog;
import com.bravelio.plugin.model.PayRequest;
import com.bravelio.plugin.pay.PayCallback;
import com.bravelio.plugin.pay.PluginPayManager;
import com.bravelio.plugin.pos.DialogHelper;
import com.bravelio.plugin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MPOS蓝牙设备管理类
 * （1）查询用户和理财师绑定的设备终端号，必要时提示开启蓝牙
 * （2）搜索手机上已经配对及附近的D180设备，列出设备列表，由用户选择进行交易。
 */
public class MposBluetoothManager {
	/**
     * 缓存扫描出来的多台设备
     * */
    private ArrayList<DeviceInfo> unboundDevices = new ArrayList<DeviceInfo>();
    
    /**
     * 扫描线程结束后用于回调的handler
     */
    private Handler handler = new Handler();
    
    /**
     * Set on each start call and used for dialogs, requests and receiver registration; resumePay
     * passes it back into start when no device has been chosen.
     */
    private BaseActivity activity;
    private BluetoothAdapter bluetoothAdapter;
    private String userId;
    /**
     * Kept as a string and passed unchanged into the PayRequest; start and resumePay only compare
     * it against the empty string and "0".
     */
    private String amount;
    /**
     * Sent with the chosen device's MAC address in order.jt_mpos_pay.
     */
    private String invoiceId;
    /**
     * Gets onResult(code, message) for failures, onStart after the plugin reports success, and
     * onStop when the user cancels.
     */
    private ActionCallback payCallback;
    /**
     * Built lazily by showDeviceSelectDialog and reset to null by start, so each payment attempt
     * gets a new dialog with its own listeners.
     */
    private DeviceSelectDialog deviceSelectDialog;
    /**
     * Passed to setCancelable and never changed here, so the back key can dismiss the progress
     * dialog and reach the cancel branch of its dismiss listener.
     */
    private boolean cancelable = true;
    
    /**
     * 蓝牙未启用提醒弹窗
     * */
    private CommonAlertDialog bluetoothDialog;
    
    /**
     * 蓝牙搜索未找到MPOS提示框
     * */
    private CommonConfirmDialog noDeviceDialog;
    
    /**
     * Created by start on uiHandler; dismissing it while discoveryFinished is false counts as a
     * user cancel, so normal-flow dismissals set discoveryFinished to true first.
     */
    private LoadingDialog progressDialog;
    /**
     * Created on the first plugin failure and then reused for later payments on this singleton.
     */
    private ErrorMessages errorMapper;
    
    /**
     * Set to 1 when a paired or discovered D180 device's term number equals userTermNo (or
     * faTermNo); searchBluetooth resets both, and onDiscoveryFinished uses them with
     * unboundDevices to pick the no-device dialog or the list.
     */
    private int userDeviceFound = 0;
    private int faDeviceFound = 0;
    /**
     * Filled from the relation query. A null value never matches, since String.equals(null) is
     * false, so such a device falls through to the next check.
     */
    private String userTermNo;
    private String faTermNo;
    /**
     * Last device passed to payWithDevice; resumePay reuses it to request a new order without
     * scanning.
     */
    private DeviceInfo selectedDevice;
    
    /**
     * Both receivers are created only when null, and finishDiscovery unregisters and nulls them,
     * so each search registers a new pair.
     */
    private BroadcastReceiver deviceFoundReceiver;
    private BroadcastReceiver discoveryFinishedReceiver;
    /**
     * Placed ahead of all other entries in every list built for the dialog; start resets both to
     * null.
     */
    private DeviceInfo userDevice;
    private DeviceInfo faDevice;
    
    /**
     * Volatile because the worker thread spins on it while receivers, dialog listeners and the
     * timeout write it. True ends the wait loop and also keeps the dismiss listener from reporting
     * a cancel.
     */
    private volatile boolean discoveryFinished;
    /**
     * When true, the worker exits without posting onDiscoveryFinished. It is set by a device pick,
     * by the dialog's cancel button or by a cancelling dismiss, and cleared when each search
     * starts.
     */
    private boolean discoveryCancelled = false;
    /**
     * Kept so the next search can remove this pending timeout before posting its own.
     */
    private Runnable discoveryTimeout;
    
    /**
     * Message what 1 carries deviceNo, orderId and bloothName from the order response, and
     * handling it starts the plugin payment on this handler's thread; other what values are
     * ignored.
     */
    protected Handler uiHandler = new Handler() {

        public void handleMessage(Message msg) {

            // 处理收到的消息。这里是 UI 线程。
            switch (msg.what) {
            case 1:{
            	// A failure to hide the indicator is only printed, so the payment still starts.
            	try{
            		activity.hideProgressDialog();
                }catch(Exception e){
                	e.printStackTrace();
                }
            	
            	String deviceNo = msg.getData().getString("deviceNo");
            	String orderId = msg.getData().getString("orderId");
            	// The key bloothName must stay the same as the key payWithDevice writes.
            	String bluetoothName = msg.getData().getString("bloothName");
            	startMposPay(deviceNo, orderId, bluetoothName);
            	break;}
            default:
                break;
            }
        }
    };
    
	//--------------------------------------------单例-------------------------------------------
    private static MposBluetoothManager instance;
	private MposBluetoothManager(){
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	}
	/**
	 * One shared instance. start resets the device, dialog and discovery state but keeps
	 * selectedDevice, so resumePay can still use it.
	 */
	public static MposBluetoothManager getInstance(){
		if(instance==null)
			instance= new MposBluetoothManager();
		return instance;
	}
	//-------------------------------------------------------------------------------------------
	
    /**
	 * 为了避免阻塞UI线程，创建子线程，在子线程中执行扫描操作
	 * */
    private Runnable discoveryRunnable = new Runnable() {
		
		@Override
		public void run() {
            // A scan still running from an earlier search is cancelled first, so startDiscovery
            // begins a new one.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            
        	/**
        	 * 开始扫描
        	 * */
        	bluetoothAdapter.startDiscovery();
        	
        	/**
        	 * 保持扫描线程存活，直到扫描结束
        	 * */
            while (!discoveryFinished) {
                try {
                    // Polls every 300 ms. The thread lives until the finished broadcast, the
                    // timeout, a pick, a cancel or a failure path sets discoveryFinished.
                    Thread.sleep(300);
                } catch (Exception ignored) {
                }
            }
		}
	};
	
	/**
	 * 在线程中执行蓝牙扫描，避免阻塞UI
	 * */
    private void runDiscoveryAsync(final Handler handler,
                                   final Runnable runnable) {
    	
        // One new thread per search. After the runnable returns, onDiscoveryFinished is posted to
        // the given handler, so dialogs are built on that handler's thread and not on the worker.
        new Thread() {
            public void run() {
                runnable.run();
                
                /**
                 * 当前发起扫描取消时，不回调扫描结束方法
                 * */
                if (!discoveryCancelled) { 
                	
                	/**
                	 * 发送内部消息，向UI线程更新页面
                	 * */
                    handler.post(new Runnable() {
                        public void run() {
                            onDiscoveryFinished();
                        }
                    });
                }
            }
        }.start();
    }
    
    /**
     * 使用选中的设备请求支付订单，成功后向设备下发支付指令
     * @param device 选中的设备
     * */
    private void payWithDevice(DeviceInfo device){
    	// Stored before the request, so resumePay can retry with the same device even if this
    	// order fails.
    	selectedDevice=device;
    	// Uses the activity's own progress indicator, not progressDialog; handleMessage or either
    	// failure branch below hides it again.
    	uiHandler.post(new Runnable() {
			public void run() {
				activity.showProgressDialog();
			}
		});
    	// The trimmed MAC is both the deviceNo request parameter and the deviceNo the plugin later
    	// pays with.
    	final String mac = device.getMac().trim();
    	final String deviceName=device.getDevice();
    	HashMap<String, String> params = new HashMap<String, String>(2);
    	params.put("deviceNo", mac);
    	params.put("invoiceId", invoiceId);
    	// Fixed first argument to JsonRpc.buildRequest, the same value that loadMposRelation uses.
    	final String debugUsername = "1";
    	String request = JsonRpc.buildRequest(debugUsername, "order.jt_mpos_pay", params);
        activity.runInBackground(activity.createRequestWithFlags(request, false, false,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Map<?, ?> response) {
                        JSONObject result;
                        try {
                            
                            // Expects result to hold orderId and serialNo. A missing key or bad
                            // JSON goes to the catch and reports 0005, and serialNo is only
                            // logged.
                            result = new JSONObject(response.get("result").toString());
                            String orderId=result.getString("orderId");
                            String serialNo=result.getString("serialNo");
                            
                            LogUtil.debug("Dev--", "orderId:"+orderId);
                            LogUtil.debug("Dev--", "serialNo:"+serialNo);
                            // The order ID goes to uiHandler as message 1, so the plugin call runs
                            // on that handler's thread after the indicator is hidden.
                            Message msg = uiHandler.obtainMessage(1);
                            Bundle bundle = new Bundle();
        				    bundle.putString("deviceNo", mac);
        				    bundle.putString("orderId", orderId);
        				    bundle.putString("bloothName", deviceName);
        				    msg.setData(bundle);
        				    uiHandler.sendMessage(msg);
                        } catch (Exception e) {
                        	activity.hideProgressDialog();
                            payCallback.onResult("0005", "获取订单号失败");
                        }
                    }

                    @Override
                    public boolean onFailure(Map<?, ?> response) {
                    	activity.hideProgressDialog();
                        JSONObject error;
                        try {
                            // The error entry is parsed as a JSON string with code and message,
                            // which go straight to payCallback; if either is missing, 0005 is
                            // reported instead.
                            String exceptionResult = (String) response.get("error");
                            error = new JSONObject(exceptionResult);
                            String errorCode = error.getString("code");
                            String message = error.getString("message");
                            payCallback.onResult(errorCode, message);
                        } catch (JSONException e) {
                           payCallback.onResult("0005", "获取订单号失败");
                        }
                        return true;
                    }
                }));
    }
    
    /**
	 * 向POS设备下发支付指令
	 * @param deviceNo 设备序列号
	 * @param orderId 订单号
	 * @param bluetoothName 蓝牙设备名称
	 * */
    private void startMposPay(final String deviceNo, final String orderId, final String bluetoothName) {
        LogUtil.debug("MposTask", "mpos pay begin---deviceNo: " + deviceNo);
        
        LogUtil.debug("Dev--", "ammount: " + amount);

        LogUtil.debug("MposTask", "orderId: " + orderId);

        // The plugin gets the order ID from order.jt_mpos_pay and the amount string exactly as
        // passed to start.
        PayRequest payRequest = new PayRequest();     
        payRequest.setOrderId(orderId);
        payRequest.setAmount(amount);
        
        /**
         * 下发支付指令
         * */
        PluginPayManager.getInstance(activity, userId).pay(bluetoothName, deviceNo, payRequest, new PayCallback() {
            // On success, DialogHelper dismisses the TipDialog and the caller gets onStart rather
            // than onResult.
            @Override
            public void onSuccess() {

                //隐藏加载控件
                DialogHelper.dismissDialog(TipDialog.class);

                //通知支付成功
                payCallback.onStart();

                LogUtil.debug("Dev--", "mpos order pay success");
            }

            @Override
            public void onFailure(String errorCode, String error) {

                if (errorMapper == null) {
                    errorMapper = new ErrorMessages();
                }

                // Example: if ErrorMessages returns null or an empty string for a code, the
                // plugin's own error text becomes the message, and onResult still gets the
                // original code.
                String errorMsg = errorMapper.getMessage(errorCode);

                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = error;
                }

                //隐藏加载控件
                DialogHelper.dismissDialog(TipDialog.class);

                //通知支付失败结果
                payCallback.onResult(errorCode, errorMsg);

                LogUtil.debug("Dev--", "mpos order pay failed. errorCode:" + errorCode + " error:" + error + " errorMsg:" + errorMsg);
            }
        });

    }
    
    /**
     * 展示设备选择对话框
     * */
    private void showDeviceSelectDialog(ArrayList<DeviceInfo> devices){
    	LogUtil.debug("Dev--", "showDeviceSelectedDialog："+devices.size());
    	
    	// The dialog is built once per start call, which resets it to null. Later calls only
    	// replace its device list and reshow it if hidden.
    	if(deviceSelectDialog==null){
    		deviceSelectDialog=new DeviceSelectDialog(activity, new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Cancel button: both flags are set before the scan stops, so the worker exits
    				// without posting onDiscoveryFinished, and the later progressDialog.dismiss
    				// does not call onStop a second time.
    				deviceSelectDialog.dismiss();
    				payCallback.onStop();
    				discoveryFinished = true;
    				discoveryCancelled = true;
    				bluetoothAdapter.cancelDiscovery();
    				progressDialog.dismiss();
    			}
    		}, devices, new DeviceSelectListener() {
				
				@Override
				public void onDeviceSelected(DeviceInfo device) {
					// Same order as the cancel path: the flags stop the worker and its result
					// callback before payWithDevice starts the order request.
					discoveryFinished = true;
					discoveryCancelled = true;
					bluetoothAdapter.cancelDiscovery();

					deviceSelectDialog.dismiss();
					payWithDevice(device);
					progressDialog.dismiss();
				}
			});
    		deviceSelectDialog.show();
		}else{
			// Callers always pass a newly built list, so it replaces the shown entries as a whole.
			deviceSelectDialog.updateDevices(devices);
			if(!deviceSelectDialog.isShowing()){
				deviceSelectDialog.show();
			}
		}
    	
    }
    
	/**
	 * 读取POS设备映射关系，成功后开始搜索蓝牙设备。
	 * */
    @SuppressWarnings("unchecked")
    private void loadMposRelation(){
    	
    	// Shows the shared progress dialog. From here on, dismissing it while discoveryFinished is
    	// false counts as a cancel.
    	uiHandler.post(new Runnable() {
			public void run() {
				progressDialog.show();
			}
		});
		/* 
		 * POS设备映射关系查询rpc
		 * rpc名称： order.jt_user_mpos_relation
		 * 参数：无
		 * 返回的结果: result(JSONObject)，包含 user 和 fa 两个设备信息
		 */
        String debugUsername = "1";
        
        /**
         * 查询映射关系rpc
         * */
        String request = JsonRpc.buildRequest(debugUsername, "order.jt_user_mpos_relation", new HashMap<String, String>(0));
        // The result is a JSON object whose user and fa entries are JSON strings parsed into
        // DeviceInfo. Each entry is read in its own try, so a missing or malformed entry only
        // leaves that side null.
        activity.runInBackground(activity.createRequest(request, new ResponseCallback() {

            @Override
            public void onSuccess(Map<?, ?> response) {
                try {
                    String deviceJson = response.get("result").toString();
                    LogUtil.debug("Dev--", "device: "+deviceJson);
                    JSONObject object = new JSONObject(deviceJson);
                    
                    MposDeviceActionObject result = new MposDeviceActionObject();
                    try {
						String fa = object.getString("fa");
						if (!TextUtils.isEmpty(fa)) {
							result.setFa(JsonUtils.fromJson(fa, DeviceInfo.class));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                    try {
	                    String user = object.getString("user");
	                    if (!TextUtils.isEmpty(user)) {
	                    	result.setUser(JsonUtils.fromJson(user, DeviceInfo.class));
	                    }
                    } catch (Exception e) {
						e.printStackTrace();
					}
                    
                    // With neither side bound, no scan starts and the caller gets 0005;
                    // discoveryFinished is set before the dismiss so onStop is not also called.
                    if (result.getFa() == null && result.getUser() == null) {
                    	uiHandler.post(new Runnable() {
								
								@Override
								public void run() {
	                    			discoveryFinished = true;
	                    			progressDialog.dismiss();
									payCallback.onResult("0005", "获取订单号失败");
								}
							});
					} else {
						/*
						 * 获取用户和理财师绑定的设备编号
						 */
						userTermNo = null;
						// Cleared together with userTermNo, so a side missing from this response
						// holds null rather than an earlier payment's value.
						faTermNo = null;
						if (result.getUser() != null) {
							userTermNo = result.getUser().getTermNo();
						}
						if (result.getFa() != null) {
							faTermNo = result.getFa().getTermNo();
						}

						LogUtil.debug("Dev--", "user_termNo:" + userTermNo + " fa_termNo:" + faTermNo);
                    	// Called directly on the thread that runs this callback, which may sleep
                    	// up to 4.5 seconds waiting for the adapter.
                    	searchBluetooth();
					}
                    
                } catch (Exception e) {
                	// A parse failure of the outer result is reported as 0005 from the main
                	// looper, again setting discoveryFinished before the dismiss.
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							discoveryFinished = true;
							progressDialog.dismiss();
                            payCallback.onResult("0005", "获取订单号失败");
						}
					});
                }
            }

            @Override
            public boolean onFailure(Map<?, ?> response) {
            	new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						discoveryFinished = true;
						progressDialog.dismiss();
						payCallback.onResult("0005", "获取订单号失败");
					}
				});
                return true;
            }
        }));
    }
    
    /**
	 * 建立广播接收器，接收器中判断蓝牙是否符合可支付设备
	 * 广播监听蓝牙扫描在当前手机上发现的设备，更新设备选择列表
	 * */
    private void createDeviceFoundReceiver() {
    	if (deviceFoundReceiver == null) {
            deviceFoundReceiver = new BroadcastReceiver() {

                public void onReceive(Context context, Intent intent) {
                    // Each ACTION_FOUND broadcast carries one BluetoothDevice in EXTRA_DEVICE.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String address = device.getAddress();
                    
                    try {
                    	LogUtil.debug("Dev--", "all:"+device.getName());
                    } catch (Exception e) {
						e.printStackTrace();
					}

                    /**
                     *对重复的设备列表进行去重操作 
                     * */
                    for(DeviceInfo item:unboundDevices){
                    	// An address already in unboundDevices is ignored. User and fa devices are
                    	// never stored in that list, so a repeat broadcast for them just reassigns
                    	// the same field.
                    	if(address.equals(item.getMac())){
                    		return;
                    	}
                    }
                    String deviceName = "";
                    try {
                    	// If getName throws, the name stays empty, and a blank name means the
                    	// device is skipped.
                    	deviceName = device.getName();
                    } catch (Exception e) {
                    }

                    if (!StringUtils.isBlank(deviceName)) {
                        //只要是D180MPOS 设备
                        if (device.getName().indexOf("D180") >= 0) {
                        	LogUtil.debug("Dev--", "D180: "+deviceName);
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setDevice(device.getName());
                            deviceInfo.setMac(address);
                            
                            // A term number equal to userTermNo is checked before faTermNo, and
                            // anything else becomes an unbound candidate. Example: with faTermNo
                            // null, only a device matching userTermNo is marked; every other
                            // device is unbound.
                            if (deviceInfo.getTermNo().equals(userTermNo)) {
								userDevice = deviceInfo;
								userDevice.setNote("您的MPOS");
								userDeviceFound = 1;
								LogUtil.debug("Dev--", "get userInfo:"+userDevice.getTermNo());
							} else if (deviceInfo.getTermNo().equals(faTermNo)) {
								faDevice = deviceInfo;
								faDevice.setNote("理财师的MPOS");
								faDeviceFound = 1;
								LogUtil.debug("Dev--", "get faInfo:"+faDevice.getTermNo());
							} else {
								// 未绑定的蓝牙
							    if (unboundDevices.size() > 0) {
							        // Unbound devices are also deduplicated by name, so a second
							        // device with the same name but another MAC is not added.
							        boolean listed = false;
							        for (int i = 0; i < unboundDevices.size(); i++) {
							            DeviceInfo item = unboundDevices.get(i);
							            LogUtil.debug("Dev--", "deviceList.item.name:"+ item.getDevice()+" bitem.name:"+deviceInfo.getDevice());
							            if (deviceInfo.getDevice().equals(item.getDevice())) {
							                listed = true;
							            }
							        }
							        if (!listed) {
							            LogUtil.debug("Dev--", "未绑定的设备："+deviceInfo.getDevice());
							            unboundDevices.add(deviceInfo);
							        }
                                } else {
                                    LogUtil.debug("Dev--", "未绑定的设备："+deviceInfo.getDevice());
                                    unboundDevices.add(deviceInfo);
                                }
							}
                            // Rebuilt on every hit in the order user, fa, then unbound by arrival.
                            // For example, one fa hit plus two unbound devices gives [fa, u1, u2].
                            final ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
                            if(userDevice!=null){
                            	deviceList.add(userDevice);
                            }
                            if(faDevice!=null){
                            	deviceList.add(faDevice);
                            }
                            if(unboundDevices.size()>0){
                            	deviceList.addAll(unboundDevices);
                            }
                            
                            //更新设备列表显示
                            if(deviceList.size()>0){
            					uiHandler.post(new Runnable() {
            						@Override
            						public void run() {
            							LogUtil.debug("Dev--", "未绑定showdialog");
            							showDeviceSelectDialog(deviceList);
            						}
            					});
                            }
                        }
                    }
                }
            };
        }
    }
    
    /**
     * 蓝牙扫描结束的广播接收器
     * */
	private void createDiscoveryFinishedReceiver() {
		if(discoveryFinishedReceiver==null){
			discoveryFinishedReceiver = new BroadcastReceiver() {
			    public void onReceive(Context context, Intent intent) {
			        // The flag lets the worker exit and post onDiscoveryFinished, and
			        // finishDiscovery then unregisters both receivers, including this one.
			        discoveryFinished = true;
			        finishDiscovery();
			    }
			};   
		}
    }
	
	/**
	 * 移除扫描设备列表的广播接受者。将扫描结束标志位进行修改
	 * */
    private void finishDiscovery() {
		// Thanks to the null checks, searchBluetooth can call this before the first pair exists,
		// and a repeated call leaves the receivers alone.
		if (deviceFoundReceiver != null) {
	        activity.unregisterReceiver(deviceFoundReceiver);
	        deviceFoundReceiver = null;
	    }
		
	    if (discoveryFinishedReceiver != null) {
	    	 activity.unregisterReceiver(discoveryFinishedReceiver);
	         discoveryFinishedReceiver = null;
	    }
	    discoveryFinished = true;
	    LogUtil.debug("Dev--", "discoveryFinished!");
    }
    
    private void onDiscoveryFinished() {
    	LogUtil.debug("Dev--", "onFinishDiscover");
    	try{
        	// Reached only when the worker loop ended without a cancel. With nothing found it
        	// offers a retry; otherwise it shows the final list.
        	if (userDeviceFound == 0 && faDeviceFound == 0 && unboundDevices.size() == 0) {
    			new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
    	        		progressDialog.dismiss();
    	        		
    	        		//未找到蓝牙 Dialog
    	                noDeviceDialog = new CommonConfirmDialog(activity, activity.getString(R.string.confirm_title),
    	                		activity.getString(R.string.confirm_msg_no_device), activity.getString(R.string.confirm_retry),activity.getString(R.string.gesture_cancell),
    	                        new View.OnClickListener() {
    	                            @Override
    	                            public void onClick(View v) {
    	                            	noDeviceDialog.dismiss();
    	                            	noDeviceDialog = null;
    	    	        				// Retry clears discoveryFinished before showing the
    	    	        				// progress dialog, so dismissing it during the new search
    	    	        				// counts as a cancel again; searchBluetooth then repeats
    	    	        				// the paired scan and discovery.
    	    	        				discoveryFinished = false;
    	    	        				progressDialog.show();
    	    	        				/**
    	    	        				 * 搜索蓝牙
    	    	        				 * */
    	    	    					searchBluetooth();
    	                            }
    	                        },false);
    	                noDeviceDialog.show();
					}
				});
            } else if (unboundDevices.size() > 0 || userDeviceFound != 0 || faDeviceFound != 0) {

                ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
                if(userDeviceFound!=0){
                	deviceList.add(userDevice);
                }
                if(faDeviceFound!=0){
                	deviceList.add(faDevice);
                }
                if(unboundDevices.size()>0){
                	deviceList.addAll(unboundDevices);
                }
                LogUtil.debug("Dev--", "device size:"+deviceList.size());
                if(deviceList.size()>0){
					final ArrayList<DeviceInfo> list = deviceList;
    	        	new Handler(Looper.getMainLooper()).post(new Runnable() {
    					
    					@Override
    					public void run() {
    		        		progressDialog.dismiss();
        					LogUtil.debug("Dev--", "结束搜索showdialog");
    		        		showDeviceSelectDialog(list);
    					}
    				});
                }
            }
		} catch (Exception e) {
			// An exception here is reported as 0002 after the progress dialog is dismissed.
			e.printStackTrace();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					progressDialog.dismiss();
					payCallback.onResult("0002", "手机蓝牙功能不可用");
				}
			});
		}
    }
	
    
    /**
     * Builds a centred, untitled LoadingDialog with a 0.2 dim behind it and 0.8 window alpha;
     * start makes a new one for each payment.
     */
    public LoadingDialog createProgressDialog(Context content){
		LoadingDialog dialog = new LoadingDialog(content,R.style.CommonProgress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.common_newprogress_bar);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.2f;
		lp.alpha = 0.8f;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}
    
    /**
     * 通过蓝牙MPOS设备发起支付
     * @param baseActivity 交易基础界面
     * @param userId 交易用户ID
     * @param amount 交易金额
     * @param invoiceId 订单ID
     * @param callback 用于界面处理的callback
     * */
    public void start(BaseActivity baseActivity, String userId, String amount, String invoiceId, ActionCallback callback){
    	// Stores this call's arguments on the singleton, where resumePay reads them back.
    	activity = baseActivity;
        this.userId = userId;
        this.amount = amount;
        this.payCallback = callback;
        this.invoiceId = invoiceId;
        
        // Resets state for this attempt. unboundDevices and the found flags are reset by
        // searchBluetooth instead, and selectedDevice is kept.
        userDevice = null;
		faDevice = null;
		discoveryFinished = false;
		deviceSelectDialog = null;
		
		
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				progressDialog = createProgressDialog(activity);	
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(cancelable);

		        /**
		         * 加载框取消操作
		         * */
		        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
		            public void onDismiss(DialogInterface dialog) {
		                // A dismissal while discoveryFinished is false counts as a user cancel:
		                // the worker is told not to post onDiscoveryFinished, the scan is
		                // cancelled, and onStop is called.
		                if (!discoveryFinished) {
		                    /**
		                     * 标记取消扫描
		                     * */
		                    discoveryCancelled = true; 
		                    
		                    /**
		                     * 取消蓝牙扫描
		                     * */
		                    bluetoothAdapter.cancelDiscovery();
		                    
		                    // The flag stays false, so the worker keeps polling until the finished
		                    // broadcast or the timeout sets it.
		                    discoveryFinished = false;
		                    
		                    payCallback.onStop();

		                }
		            }
		        };
		        progressDialog.setOnDismissListener(onDismissListener);
		    }
		});
        
        // Validation results are posted, so the caller gets them after start returns. An empty or
        // null user ID ends with 0000 before the amount is checked.
        if(TextUtils.isEmpty(userId)){
        	uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
		            	payCallback.onResult("0000", "用户ID为空");
		            	
					}
				});
        	return;
        }
        
        // Only the exact strings "" and "0" count as zero. For example, "0" posts 0006 and no
        // Bluetooth work starts.
        if (amount.equals("") || amount.equals("0")) {
        	uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					payCallback.onResult("0006", "订单金额为零");
				}
			});
		} else {
			// With Bluetooth on, the relation query runs at once; otherwise the enable dialog runs
			// it after the user agrees.
			if (bluetoothAdapter.isEnabled()) {
				loadMposRelation();
			} else {
				showBluetoothEnableDialog();
			}
		}
        
    }
    
    /**
	 * 如果手机蓝牙关闭的情况下，需要显示弹窗提醒进行蓝牙功能开启的提醒
	 * */
	public void showBluetoothEnableDialog() {
		bluetoothDialog = new CommonAlertDialog(activity, activity.getString(R.string.confirm_title),
                activity.getString(R.string.confirm_bluetooth_message),
                activity.getString(R.string.confirm_bluetooth_btn),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // BluetoothAdapter.enable only starts turning the adapter on. The relation
                        // query goes out meanwhile, and searchBluetooth later polls isEnabled to
                        // wait for the adapter.
                        bluetoothAdapter.enable();
                        loadMposRelation();
                        bluetoothDialog.dismiss();
                        bluetoothDialog = null;
                    }
                });
		bluetoothDialog.show();
	}
	
	/**
	 * 蓝牙搜索
	 * */
	public void searchBluetooth() {
		// The found flags are reset for each search, while userDevice and faDevice are only reset
		// by start.
		userDeviceFound=0;
		faDeviceFound=0;
		LogUtil.debug("MposTask", "startSearchBluetooth ... ");
		// Checks isEnabled up to four times on the calling thread, sleeping 1.5 seconds after each
		// failed check before the last. Example: off at i = 0, 1 and 2 means 4.5 seconds of
		// waiting, and still off at i = 3 reports 0002 and returns.
		for(int i = 0; i <= 3; i++){
			
			/**
			 * 每隔1.5秒检测一次蓝牙的状态
			 * */
			if (bluetoothAdapter.isEnabled()) {
				break;
			} else {
				if(i == 3){
					discoveryFinished = true;
					payCallback.onResult("0002", "手机蓝牙功能不可用");
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					return;
				}else{
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * 临时存放扫描设备表，避免相同设备重复展示
		 * */
		unboundDevices=new ArrayList<DeviceInfo>();
		unboundDevices.clear();
		
		/**
		 * 获取本机上面已经匹配的蓝牙的设备列表
		 * */
    	Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		// Paired devices are sorted with the same term-number rules as discovered ones, and the
		// dialog is refreshed after each D180 match.
		if (pairedDevices.size() > 0) {
            
		    for (BluetoothDevice bluetoothDevice : pairedDevices) {
		    	String deviceName = "";
		        try {
		        	deviceName = bluetoothDevice.getName();
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        
                if (!StringUtils.isBlank(deviceName)) {
                    if(bluetoothDevice.getName().indexOf("D180") >= 0){
                    	String address = bluetoothDevice.getAddress();

                        for(DeviceInfo item:unboundDevices){
	                    	if(address.equals(item.getMac())){//遇到重复设备时结束搜索
	                    		return;
	                    	}
	                    }
                        
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setDevice(deviceName);
                        deviceInfo.setMac(bluetoothDevice.getAddress());
                        
                        if (deviceInfo.getTermNo().equals(userTermNo)) {
                            deviceInfo.setNote("您的MPOS");
                            userDeviceFound = 1;
                            userDevice = deviceInfo;
                        } else if (deviceInfo.getTermNo().equals(faTermNo)) {
                            deviceInfo.setNote("理财师的MPOS");
                            faDeviceFound = 1;
                            faDevice = deviceInfo;
                        } else {
                        	unboundDevices.add(deviceInfo);
                        	LogUtil.debug("Dev--", "已经绑定的设备："+deviceInfo.getDevice());
                        }
                       
                        ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
                        if(userDevice!=null){
                        	deviceList.add(userDevice);
                        }
                        if(faDevice!=null){
                        	deviceList.add(faDevice);
                        }
                        if(unboundDevices.size()>0){
                        	deviceList.addAll(unboundDevices);
                        }
                        
                        //更新设备列表显示
                        if(deviceList.size()>0){
        					final ArrayList<DeviceInfo> list = deviceList;
        					uiHandler.post(new Runnable() {
        						@Override
        						public void run() {
        	        				LogUtil.debug("Dev--", "已经绑定的设备showdialog");
        	                		showDeviceSelectDialog(list);
        						}
        					});
                        }
                    }
                }
           }
		}
		
		/**
		 * 本地配对蓝牙循环结束之后，进入设备搜索模式
		 * 移除前一次扫描的receiver，初始化一次搜索的状态
		 * */
        finishDiscovery();

        /**
		 * 蓝牙扫描过程中发现设备的receiver
		 * */
		createDeviceFoundReceiver();

		/**
		 * 蓝牙搜索结束的receiver
		 * android.bluetooth.adapter.action.DISCOVERY_FINISHED广播
		 * */
		createDiscoveryFinishedReceiver();
		
		/**
		 * 校准状态，根据变量进行判断
		 * */
		discoveryFinished = false;
		// Cleared just before registration, since the earlier finishDiscovery call set
		// discoveryFinished to true; otherwise the new worker loop would end at once.
		discoveryCancelled = false;
		
		/**
		 * 注册receiver，监听扫描的结束
		 * */
		IntentFilter discoveryFinishedFilter = 
				new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED"); // 蓝牙扫描结束
		// Both receivers are registered before the worker calls startDiscovery, so early found and
		// finished broadcasts reach them.
		activity.registerReceiver(discoveryFinishedReceiver, discoveryFinishedFilter);

		/**
		 * 监听扫描过程中发现的设备
		 * */
		IntentFilter deviceFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND); // 查找蓝牙设备
		activity.registerReceiver(deviceFoundReceiver, deviceFoundFilter);
		
		/**
		 * 调用runnable，实现查找蓝牙设备的过程，该过程添加了异步处理,避免了阻塞UI线程
		 *  */
		runDiscoveryAsync(handler, discoveryRunnable);
		
		// Removing the previous pending timeout keeps an old 20 second timer from ending this
		// search early.
		uiHandler.removeCallbacks(discoveryTimeout);
		discoveryTimeout = new Runnable() {
			
			@Override
			public void run() {
				discoveryFinished = true;
				finishDiscovery();
				LogUtil.debug("Dev--", "time out");
			}
		};
		// After 20 seconds the timeout sets discoveryFinished and unregisters the receivers; the
		// worker then exits and posts onDiscoveryFinished unless the search was cancelled.
		uiHandler.postDelayed(discoveryTimeout, 20000);//蓝牙扫描的timeout事件
	}
	
	/**
	 * Without a chosen device, the whole flow restarts with the stored arguments. With one, a new
	 * order is requested for it without scanning, provided the amount is neither empty, null nor
	 * "0"; otherwise 0006 is posted.
	 */
	public void resumePay() {
		if (selectedDevice == null) {
			start(activity, userId, amount, this.invoiceId, payCallback);
		} else {
			//发送支付指令
			if (!TextUtils.isEmpty(amount) && !"0".equals(amount)) {
				payWithDevice(selectedDevice);
			} else {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						payCallback.onResult("0006", "订单金额为零");
					}
				});
			}
		}
	}
}
