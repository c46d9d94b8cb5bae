/*
 * Controls one device from a single screen: the device values shown come from a comma-separated
 * status string (s00) held in mStatus, and the device controls send numbered commands through
 * ChicoController. The status arrives by three paths: the HTTP status request started in initData,
 * pushes delivered by the bound PushService, and push-protocol replies to commands. Each path
 * replaces mStatus, or overwrites its s00, before calling updateUI, which reads fields by fixed
 * index. The click handler reads the same fields to choose what to send, so a toggle sends the
 * opposite of the current state. In demo mode no agents, controller or service binding are
 * created, the status comes from a string resource and commands are dropped; onDestroy follows the
 * same split when releasing them.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar;
import com.talvefen.Microwell.ui.widget.CommonItemHeader;
import com.talvefen.Microwell.ui.widget.HeatWaterHeaderView;
import com.talvefen.Microwell.util.ToastUtil;
import com.talvefen.sdk.api.v2.agent.DataAgent;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.agent.SensorAgent;
import com.talvefen.sdk.hardware.HardwareCmd;
import com.talvefen.sdk.service.IPushCallback;
import com.talvefen.sdk.service.IPushService;
import com.talvefen.sdk.service.PushService;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_heatwater)
public class HeatWaterActivity extends BaseActivity implements
		View.OnClickListener, ChicoSeekBar.ChicoSeekBarChangeCallbak,
		HeatWaterHeaderView.DeviceHeaderCallback, FetchDataCallback,
		ChicoController.ControllerCallback {


	@ViewById
	HeatWaterHeaderView deviceControlHeader;
	@ViewById
	ChicoSeekBar deviceControlAirTemSeekbar;
	@ViewById
	ChicoSeekBar deviceControlheatSeekbar;
	@ViewById
	RadioButton Zhileng;
	@ViewById
	LinearLayout deviceControlblow;
	@ViewById
	Button heatonoffBtn;
	@ViewById
	Button shezhi;
	@ViewById
	CommonItemHeader shezhitext;
	@ViewById
	Button Hua;
	@ViewById
	RadioButton Zhire;
	@ViewById
	RadioButton Zidong;
	@ViewById
	CommonItemHeader CommonItemHeader;
	@ViewById
	TextView timeText;
	@ViewById
	TextView shuixiang2;

	@ViewById
	Button dingshikai;
	@ViewById
	Button dingshiguan;

	/**
	 * Supplied by the launching intent; mIsExperience selects demo mode everywhere in this class,
	 * and getId names the device in every request and command.
	 */
	@Extra
	ChicoDevice chicoDevice;
	ChicoController mChicoController;
	DeviceAgent mDeviceAgent;
	SensorAgent mSensorAgent;
	HardwareTstStatus mHardwareTstStatus;
	/**
	 * Starts empty and is replaced by the HTTP response or has its s00 overwritten by status
	 * pushes; updateUI and intEnvent both split getS00 on commas and read fixed positions, so they
	 * need the full status string.
	 */
	ChicoNetworkStatus mStatus = new ChicoNetworkStatus();

	/**
	 * Created on first use in showOfflineDialog and reused afterwards, so repeated offline pushes
	 * never stack dialogs.
	 */
	AlertDialog mOfflineDialog;

	@AfterViews
	void initData() {
		initDeviceType();
		// The header takes the full screen width and half the screen height, both measured in
		// pixels by getScreenWidth and getScreenHeight.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getScreenWidth(), getScreenHeight()/2);
		deviceControlHeader.setLayoutParams(param);
		deviceControlHeader.setCallback(this);
		deviceControlHeader.getHeight();
		chicoDevice.log();
		setBackTitle2(chicoDevice.getTitle());
		setBackTitle3(R.string.device_control_title3);
		mHeaderTitleView2.setTextColor(Color.WHITE);
		mHeaderTitleView3.setTextColor(Color.WHITE);
		mHeaderTitleView2.setTextSize(15);

		// Only a real device gets agents, the push binding and the controller; the demo branch
		// below just renders a canned status.
		if (!chicoDevice.mIsExperience) {
			mDeviceAgent = new DeviceAgent(getApplicationContext());
			mSensorAgent = new SensorAgent(getApplicationContext());
			// Both agents report to this activity, so the status request on the next line ends in
			// OnFetchDataSuccess or OnFetchDataFailed.
			mDeviceAgent.registerAPIListener(this);
			mSensorAgent.registerAPIListener(this);
			mDeviceAgent.getDeviceStatus(chicoDevice.getId());

			// bind service
			Intent pushIntent = new Intent(this, PushService.class);
			pushIntent.setAction("com.talvefen.sdk.push.listen");
			// The connection object registers the push callback once the service is connected, so
			// pushes can start arriving only after that.
			bindService(pushIntent, mPushServiceConnection, BIND_AUTO_CREATE);
			// Must be assigned before sendCommand on the following lines, because outside demo
			// mode sendCommand calls straight into mChicoController.
			mChicoController = ChicoController.getController(this);
			mChicoController.registerAPIListener(this);
			mHeaderLeftView.setOnClickListener(this);

			new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);
			sendCommand(0,"-1");

			Locale locale = getResources().getConfiguration().locale;
			// French labels need a smaller box, so shuixiang1 is resized to 60 by 15; LayoutParams
			// sizes are in pixels.
			if (locale.getLanguage().endsWith("fr")) {
				TextView heatLean = (TextView) findViewById(R.id.shuixiang1);
				ViewGroup.LayoutParams lp = heatLean.getLayoutParams();
				lp.width = 60;
				lp.height = 15;
				heatLean.setLayoutParams(lp);
			}
		} else {
			// Demo mode takes its status string from resources and draws it right away, since no
			// response or push will ever arrive.
			mStatus.setS00(getString(R.string.demo_HEAT_s00));
			updateUI();
		}
	}

	/**
	 * Both seekbars report to onProgressChanged, which tells them apart by view id.
	 */
	private void initDeviceType() {
			deviceControlAirTemSeekbar.setCallback(this);
			deviceControlheatSeekbar.setCallback(this);
	}

	/**
	 * Every listed view is dispatched here; the header title opens the rename dialog and shezhi
	 * opens the settings screen instead of sending a command.
	 */
	@Click({ R.id.Hua, R.id.Zhileng, R.id.dingshiguan,R.id.dingshikai,R.id.Zhire,R.id.Zidong ,R.id.shezhi,R.id.heatonoffBtn,R.id.header_title2})
	void intEnvent(View v){
		// Split before the switch so each case can read the current state; a status with fewer
		// fields makes the index reads throw.
		String[] dataArr = mStatus.getS00().split(",");
		switch (v.getId()) {
			case R.id.Zhileng:
				// The three mode buttons send option 2 with "0", "1" or "5", which updateUI later
				// reads back as "00", "01" or "05" in field 2 to highlight the active button.
				sendCommand(2, "0");
				break;
			case R.id.Zhire:
				sendCommand(2, "1");
				break;
			case R.id.Zidong:
				sendCommand(2, "5");
				break;
			case R.id.dingshikai:
				// The start-time picker opens only when field 7 is "1"; otherwise a toast is shown
				// and nothing is sent.
				if(dataArr[7].equals("1")) {
					OptionPicker picker = new OptionPicker(this, new String[]{getString(R.string.htime1),getString(R.string.htime2),
							getString(R.string.htime3),getString(R.string.htime4),getString(R.string.htime5),getString(R.string.htime6),
							getString(R.string.htime7),getString(R.string.htime8),getString(R.string.htime9),getString(R.string.htime10),
							getString(R.string.htime11),getString(R.string.htime12),getString(R.string.htime13),getString(R.string.htime14),
							getString(R.string.htime15),getString(R.string.htime16),getString(R.string.htime17),getString(R.string.htime18),
							getString(R.string.htime19),getString(R.string.htime20),getString(R.string.htime21),getString(R.string.htime22),
							getString(R.string.htime23),getString(R.string.htime24)});
					picker.setOffset(2);
					picker.setSelectedIndex(0);
					picker.setTextSize(16);
					picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
						@Override
						public void onOptionPicked(int index, String item) {
							// Only the first two characters of the chosen label are sent with
							// option 6; a label beginning with "05" sends "05".
							String tem = item.substring(0, 2);
							sendCommand(6, tem);
						}
					});
					picker.show();
				}else {
					ToastUtil.showMessage(getApplicationContext(), getString(R.string.plase));
				}
				break;
			case R.id.dingshiguan:
				// Same flow as the start timer, gated on field 9 and sent with option 8.
				if(dataArr[9].equals("1")) {
					OptionPicker picker1 = new OptionPicker(this, new String[]{getString(R.string.htime1),getString(R.string.htime2),
							getString(R.string.htime3),getString(R.string.htime4),getString(R.string.htime5),getString(R.string.htime6),
							getString(R.string.htime7),getString(R.string.htime8),getString(R.string.htime9),getString(R.string.htime10),
							getString(R.string.htime11),getString(R.string.htime12),getString(R.string.htime13),getString(R.string.htime14),
							getString(R.string.htime15),getString(R.string.htime16),getString(R.string.htime17),getString(R.string.htime18),
							getString(R.string.htime19),getString(R.string.htime20),getString(R.string.htime21),getString(R.string.htime22),
							getString(R.string.htime23),getString(R.string.htime24)});
					picker1.setOffset(2);
					picker1.setSelectedIndex(0);
					picker1.setTextSize(16);
					picker1.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
						@Override
						public void onOptionPicked(int index, String item) {
							String temo = item.substring(0, 2);
							sendCommand(8, temo);
						}
					});
					picker1.show();
				}else {
					ToastUtil.showMessage(getApplicationContext(), getString(R.string.plaseone));
				}
				break;
			case R.id.Hua:
				// Toggles on field 20: "1" sends option 214 with "0", and any other value sends
				// "1".
				if( dataArr[20].equals("1")){
					sendCommand(214, "0");
				}else{
					sendCommand(214, "1");
				}
				break;
			case R.id.shezhi:
				HeatSettingActivity_.intent(this).chicoDevice(chicoDevice).start();
				break;
			case R.id.heatonoffBtn:
				// Power toggle on field 1: "1" sends "0", anything else sends "1".
				if (dataArr[1].equals("1")) {
					sendCommand(1, "0");
				} else {
					sendCommand(1, "1");
				}
				break;
			case R.id.header_title2:
				showSetNickNameDialog();
				break;
		}
	}

	/**
	 * Redraws the screen from the s00 string in mStatus; it is called after every status change,
	 * and each field it reads is named by its index below.
	 */
	void updateUI() {
		String[] dataArr = mStatus.getS00().split(",");

		// Field 0 picks which controls appear; a value other than "00" to "03" leaves the current
		// visibility and margins as they were.
		if(dataArr[0].equals("00")){
			Zhileng.setVisibility(View.GONE);
			Zhire.setVisibility(View.VISIBLE);
			Zidong.setVisibility(View.GONE);
			shezhitext.setVisibility(View.GONE);
			deviceControlheatSeekbar.setVisibility(View.GONE);
			shuixiang2.setVisibility(View.GONE);
			deviceControlHeader.hideshuixiangwendu(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(ViewGroup.LayoutParams.WRAP_CONTENT),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			CommonItemHeader.setLayoutParams(params);
		}else if(dataArr[0].equals("01")){
			Zhileng.setVisibility(View.VISIBLE);
			Zhire.setVisibility(View.VISIBLE);
			Zidong.setVisibility(View.VISIBLE);
			shezhitext.setVisibility(View.GONE);
			deviceControlheatSeekbar.setVisibility(View.GONE);
			shuixiang2.setVisibility(View.GONE);
			deviceControlHeader.hideshuixiangwendu(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(ViewGroup.LayoutParams.WRAP_CONTENT),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			CommonItemHeader.setLayoutParams(params);
		}else if(dataArr[0].equals("02")){
			Zhileng.setVisibility(View.VISIBLE);
			Zhire.setVisibility(View.GONE);
			Zidong.setVisibility(View.GONE);
			shezhitext.setVisibility(View.GONE);
			deviceControlheatSeekbar.setVisibility(View.GONE);
			shuixiang2.setVisibility(View.GONE);
			deviceControlHeader.hideshuixiangwendu(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(ViewGroup.LayoutParams.WRAP_CONTENT),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			CommonItemHeader.setLayoutParams(params);
		}else if(dataArr[0].equals("03")){
			Zhileng.setVisibility(View.GONE);
			Zhire.setVisibility(View.VISIBLE);
			Zidong.setVisibility(View.GONE);
			shezhitext.setVisibility(View.VISIBLE);
			deviceControlheatSeekbar.setVisibility(View.VISIBLE);
			shuixiang2.setVisibility(View.VISIBLE);
			deviceControlHeader.hideshuixiangwendu(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(ViewGroup.LayoutParams.WRAP_CONTENT),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 15, 0, 0);
			CommonItemHeader.setLayoutParams(params);
		}

		// Field 2 marks the active mode: that button turns red (245,73,91) with its selected icon,
		// and the other two turn black with normal icons; other values change nothing.
		if(dataArr[2].equals("00")){
			Zhileng.setTextColor(Color.rgb(245,73,91));
			Zhire.setTextColor(Color.rgb(0,0,0));
			Zidong.setTextColor(Color.rgb(0,0,0));

			Drawable settingsIcon3 =getResources().getDrawable(R.drawable.air_icon_zhileng_s );
			Zhileng.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon3, null, null);

			Drawable settingsIcon = getResources().getDrawable(R.drawable.air_icon_zhire_n);
			Zhire.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon, null, null);

			Drawable settingsIcon2 = getResources().getDrawable(R.drawable.air_icon_songfeng_n);
			Zidong.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon2, null, null);

		}else if(dataArr[2].equals("01")){
			Zhire.setTextColor(Color.rgb(245,73,91));
			Zhileng.setTextColor(Color.rgb(0,0,0));
			Zidong.setTextColor(Color.rgb(0,0,0));

			Drawable settingsIcon3 =getResources().getDrawable(R.drawable.air_icon_zhileng_n );
			Zhileng.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon3, null, null);

			Drawable settingsIcon = getResources().getDrawable(R.drawable.air_icon_zhire_s);
			Zhire.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon, null, null);

			Drawable settingsIcon2 = getResources().getDrawable(R.drawable.air_icon_songfeng_n);
			Zidong.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon2, null, null);

		}else if(dataArr[2].equals("05")){
			Zidong.setTextColor(Color.rgb(245,73,91));
			Zhileng.setTextColor(Color.rgb(0,0,0));
			Zhire.setTextColor(Color.rgb(0,0,0));

			Drawable settingsIcon3 =getResources().getDrawable(R.drawable.air_icon_zhileng_n );
			Zhileng.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon3, null, null);

			Drawable settingsIcon = getResources().getDrawable(R.drawable.air_icon_zhire_n);
			Zhire.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon, null, null);

			Drawable settingsIcon2 = getResources().getDrawable(R.drawable.air_icon_songfeng_s);
			Zidong.setCompoundDrawablesWithIntrinsicBounds(null, settingsIcon2, null, null);

		}

		// The first two characters of fields 8 and 10 become the timer texts, so each field needs
		// at least two characters or substring throws.
		String tem = dataArr[8].substring(0,2);
		dingshikai.setText(getString(R.string.dingshikai)+"：" + tem + getString(R.string.danshu));

		String tem1 = dataArr[10].substring(0,2);
		dingshiguan.setText(getString(R.string.dingshiguan)+"：" + tem1 + getString(R.string.danshu));


		// A leading plus sign is dropped before display: "+25" is shown as "25℃", and text without
		// a plus is shown unchanged.
		if(dataArr[3].contains("+")){
			deviceControlHeader.setCurrentShiDu(dataArr[3].substring(1) + "℃");
		}else {
			deviceControlHeader.setCurrentShiDu(dataArr[3] + "℃");
		}
		if(dataArr[4].contains("+")){
			deviceControlHeader.setShuixiangwendu(getString(R.string.shuixiangtwo) + "  "+ dataArr[4].substring(1) + "℃");
		}else {
			deviceControlHeader.setShuixiangwendu(getString(R.string.shuixiangtwo) + "  "+ dataArr[4] + "℃");
		}
		// parseInt drops leading zeros, so "07" shows as "7℃"; a non-numeric field throws
		// NumberFormatException.
		deviceControlHeader.setShezhiwendu(Integer.parseInt(dataArr[5]) + "℃");
		deviceControlHeader.setShuixiangshezhi(getString(R.string.shezhiwendu) + "  "+ Integer.parseInt(dataArr[6]) + "℃");
		deviceControlAirTemSeekbar.setMax(Integer.parseInt(dataArr[13]));

		// Fields 12 and 13 together choose the range labels on both seekbars: "01" and "00" give 5
		// to 45, and "00" and "01" give -5 to 60.
		if(dataArr[12].equals("00") && dataArr[13].equals("00")) {
			deviceControlAirTemSeekbar.setSeekBarText("-5", "45", "℃");
			deviceControlheatSeekbar.setSeekBarText("-5", "45", "℃");
		}
		if(dataArr[12].equals("00") && dataArr[13].equals("01")) {
			deviceControlAirTemSeekbar.setSeekBarText("-5", "60", "℃");
			deviceControlheatSeekbar.setSeekBarText("-5", "60", "℃");
		}
		if(dataArr[12].equals("01") && dataArr[13].equals("00")) {
			deviceControlAirTemSeekbar.setSeekBarText("5", "45", "℃");
			deviceControlheatSeekbar.setSeekBarText("5", "45", "℃");
		}
		if(dataArr[12].equals("01") && dataArr[13].equals("01")) {
			deviceControlAirTemSeekbar.setSeekBarText("5", "60", "℃");
			deviceControlheatSeekbar.setSeekBarText("5", "60", "℃");
		}


		deviceControlAirTemSeekbar.setTemperatureMaxOffset();
		deviceControlAirTemSeekbar.setProgress(Integer.parseInt(dataArr[5]));

		deviceControlheatSeekbar.setTemperatureMaxOffset();
		deviceControlheatSeekbar.setProgress(Integer.parseInt(dataArr[6]));

		// The Hua icon is highlighted only when fields 20 and 21 are both "1"; any other pair
		// shows the gray icon.
		if (dataArr[21].equals("1") && dataArr[20].equals("1")) {
			Drawable drawableTop = getResources().getDrawable(R.drawable.huashuanghigh);
			Hua.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		} else {
			Drawable drawableTop = getResources().getDrawable(R.drawable.huashuanggray);
			Hua.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		}

		// Only "0" in field 1 shows the off image; every other value shows the on image.
		if (dataArr[1].equals("0")) {
			heatonoffBtn.setBackgroundResource(R.drawable.dehumidifieroff);
		} else  {
			heatonoffBtn.setBackgroundResource(R.drawable.dehumidifieron);
		}

		// update header
		if (dataArr[11].equals("0")) {
			deviceControlHeader.setAlarm(false);
		} else {
			deviceControlHeader.setAlarm(true);
		}
		// Field 20 drives the header's Huashuang flag, and field 11 above its alarm flag; only "0"
		// clears each flag.
		if (dataArr[20].equals("0")) {
			deviceControlHeader.setHuashuang(false);
		} else {
			deviceControlHeader.setHuashuang(true);
		}


	}


	@Override
	public void onProgressChanged(ChicoSeekBar seekBar, int progress) {
		switch (seekBar.getId()) {

			case (R.id.deviceControlAirTemSeekbar):

				sendCommand(3, String.format("%02d", progress));
				break;
			case (R.id.deviceControlheatSeekbar):

				sendCommand(4, String.format("%02d", progress));
				break;
		}
	}
	
	
	
	 @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.left:
			MainTabActivity_.intent(this).start();
			return;
		}
    }
	 
	 
	 /**
	  * Push Service implement
	  */

	 IPushService mPushService;
	 /**
	  * Keeps mPushService in step with the connection: set on connect, cleared on disconnect,
	  * which onDestroy checks before removing the callback.
	  */
	 ServiceConnection mPushServiceConnection = new ServiceConnection() {

		 public void onServiceDisconnected(ComponentName name) {
			 mPushService = null;
		 }

		 public void onServiceConnected(ComponentName name, IBinder service) {
			 mPushService = IPushService.Stub.asInterface(service);
			 try {
				 // The callback is registered under DeviceControlActivity's class name, the same
				 // key onDestroy passes to removeCallback.
				 mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
			 } catch (RemoteException e) {
				 e.printStackTrace();
			 }

		 }
	 };

	 @Override
	 protected void onDestroy() {
		 // mPushService is null until the service connects or after it disconnects. In that case
		 // the callback is not removed.
		 if (mPushService != null) {
			 try {
				 mPushService.removeCallback(DeviceControlActivity.class.getName());
			 } catch (RemoteException e) {
				 e.printStackTrace();
			 }
		 }

		 // The binding, agents and controller exist only outside demo mode, matching the branch in
		 // initData.
		 if(!chicoDevice.mIsExperience) {
			 unbindService(mPushServiceConnection);
			 mDeviceAgent.unRegisterAPIListener(this);
			 mSensorAgent.unRegisterAPIListener(this);
			 mChicoController.unRegisterAPIListener(this);
		 }

		 super.onDestroy();
	 }

	 /**
	  * Only onPush does any work; the connection events are accepted and ignored.
	  */
	 IPushCallback mPushCallback = new IPushCallback.Stub() {

		 public void onConnected() throws RemoteException {

		 }

		 public void onError() throws RemoteException {

		 }

		 public void onClose() throws RemoteException {

		 }

		 public void onPush(final String content) throws RemoteException {
			 // A push may be delivered off the main thread, and updateUIPush touches views, so the
			 // update is posted to the UI thread.
			 runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 updateUIPush(content);
				 }
			 });

		 }

	 };

	 /**
	  * Creates the forced dialog once, then shows it only if it is not already on screen.
	  */
	 void showOfflineDialog() {
		 if (mOfflineDialog == null) {
			 mOfflineDialog = DialogUtils.getCustomForceDialog(this, null,
					 getString(R.string.device_offline_try_later),
					 new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 // The dialog's button closes this screen instead of just dismissing
							 // the dialog.
							 finish();
						 }
					 }).create();
		 }

		 if (!mOfflineDialog.isShowing()) {
			 mOfflineDialog.show();
		 }
	 }

	 void dismissOffineDialog() {
		 if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
			 mOfflineDialog.dismiss();
		 }
	 }

	 /**
	  * Content that HardwareCmd.parse cannot read gives null and is ignored. Option 0x00 carries a
	  * full status string that replaces s00; option -1 carries the online flag, where "1" hides
	  * the offline dialog and anything else shows it.
	  */
	 void updateUIPush(String content) {
		 HardwareCmd cmd = HardwareCmd.parse(content);
		 if (cmd != null) {

			 if (cmd.optionCode == 0x00) {
				 mStatus.setS00(cmd.data);
				 updateUI();
			 }

			 if (cmd.optionCode == -1) {
				 if (TextUtils.equals(cmd.data, "1")) {
					 dismissOffineDialog();
				 } else { // device offline
					 showOfflineDialog();
				 }
			 }
		 }
	 }
	/**
	 * 显示设置昵称对话框
	 */

	private void showSetNickNameDialog() {
		// Inflates an input field into a confirm dialog; the name is applied only on confirm and
		// after the length checks.
		View view = getLayoutInflater().inflate(R.layout.dialog_add_devicetitle, null);
		final EditText editText = (EditText) view.findViewById(R.id.dialog_edittext);
		editText.setHint(getString(R.string.user_input_nickname));
		AlertDialog dialog = DialogUtils.getCustomDialog(this, getString(R.string.user_edit_nickname), view, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtil.i("showSetNickNameDialog------" + editText.getText().toString());
				if (!TextUtils.isEmpty(editText.getText().toString())) {
					// Names longer than 14 characters are rejected with a toast and nothing is
					// changed.
					if (editText.getText().toString().length() < 1 || editText.getText().toString().length() > 14) { // Error!
						showToast(getString(R.string.user_input_nickname_length_error));
					} else if (chicoDevice.mIsExperience) {
						// A demo device has no agent: the new name is only shown on this screen.
						chicoDevice.setTitle(editText.getText().toString());
						setBackTitle2(chicoDevice.getTitle());
					} else {
						// The wait dialog stays up until the edit request answers; both fetch
						// callbacks call dismissWaitDialog.
						showWaitDialog(getString(R.string.content_submit_forget));
						mUserInfoCache.getUserInfo();
						chicoDevice.setTitle(editText.getText().toString());
						mDeviceAgent.editDevice(chicoDevice);

					}
				} else { // Error!
					showToast(getString(R.string.user_input_nickname_null_error));
				}
			}
		}).create();
		dialog.show();
	}
	 /**
	  * Http Request Callbacks
	  */
	 @Override
	 public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {

		 // Called for every api code, which also closes the wait dialog opened by a rename.
		 dismissWaitDialog();
		 switch (api) {
			 // Only api code 2206 is handled: its body is parsed into ChicoNetworkStatus, trimmed
			 // with trimTime, stored as the new mStatus and drawn.
			 case 2206:

				 LogUtil.d(responseBody);
				 ChicoNetworkStatus status = JSON.parseObject(responseBody, ChicoNetworkStatus.class);
				 status.trimTime();
				 mStatus = status;
				 updateUI();
				 break;
		 }
	 }

	 @Override
	 public void OnFetchDataFailed(int api, Throwable error, String responseBody) {

		 dismissWaitDialog();
		 switch (api) {
			 case 2206:
				 // The failure toast takes its text from the error body through
				 // JsonUtil.parseErrorMsg.
				 showToast(JsonUtil.parseErrorMsg(responseBody));
				 break;
		 }
	 }


	 @Override
	 public void onHeaderAlarmClick(View view) {
		 // The alarm list opens only for a real device; in demo mode the tap does nothing.
		 if (!chicoDevice.mIsExperience)
			 AlarmListActivity_.intent(this).mDevice(chicoDevice).start();
	 }

	 /**
	  * Sends a command to the device; does nothing in demo mode
	  */

	 void sendCommand(final int opt, String value) {
		 if (!chicoDevice.mIsExperience) {
			 mChicoController.sendCommand(opt, chicoDevice.getId(), value);
		 }
	 }

	 @Override
	 public void OnControlSuccess(int optionCode, int protocol, String response) {
		 // Only replies over the push protocol carry status content in the push format; replies
		 // over other protocols are ignored here.
		 if (protocol == ChicoController.PROTOCOL_PUSH) {
			 updateUIPush(response);
		 }
	 }

	 @Override
	 public void onBackPressed() {

		 // In demo mode back behaves normally; otherwise it opens MainTabActivity, as the header
		 // back arrow does.
		 if (chicoDevice.mIsExperience)
			 super.onBackPressed();
		 else {
			 MainTabActivity_.intent(this).start();
		 }
	 }

	 @Override
	 public void OnControlFailed(int optionCode, int protocol, String response) {
		 // Any failed command, whatever its option code or protocol, shows the same toast.
		 showToast(R.string.device_config_fail);
	 }

	 /**
	  * The default display size in pixels, read by initData to size the header; getScreenHeight
	  * below reads the y value the same way.
	  */
	 public int getScreenWidth() {
		 Point outSize = new Point();
		 getWindowManager().getDefaultDisplay().getSize(outSize);
		 return outSize.x;
	 }

	 public int getScreenHeight() {
		 Point outSize = new Point();
		 getWindowManager().getDefaultDisplay().getSize(outSize);
		 return outSize.y;
	 }

}
