/*
 * Shows a device's timed work windows (up to three) and their on/off switches, and lets the user
 * change them. All of it is read from the comma-separated status string S00 kept in mStatus. In
 * experience mode the screen loads a fixed sample string and edits it locally. Otherwise it asks
 * DeviceAgent for status, binds PushService for pushed updates and sends changes through
 * ChicoController. Sending a change does not touch the screen directly: the UI is redrawn only
 * when a fetch result or a push brings a new S00 back.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.control.ChicoController;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.newfreshtime_activity)
public class NewFreshTime extends BaseActivity implements FetchDataCallback,
		ChicoController.ControllerCallback {
	/**
	 * Supplied by the launching intent and read in initData, onDestroy and every click, so it must
	 * be present; mIsExperience picks between local demo mode and live device mode.
	 */
	@Extra
	ChicoDevice chicoDevice;
	@ViewById
	RelativeLayout work1_layout;
	@ViewById
	RelativeLayout work2_layout;
	@ViewById
	RelativeLayout work3_layout;
	/**
	 * Stays null in experience mode, which is why onDestroy touches these agents and the
	 * controller only when the device is live.
	 */
	DeviceAgent mDeviceAgent;
	SensorAgent mSensorAgent;
	ChicoController mChicoController;

	@ViewById
	ImageView time_enable1;
	@ViewById
	ImageView time_enable2;
	@ViewById
	ImageView time_enable3;

	@ViewById
	TextView work1_text;
	@ViewById
	TextView work2_text;
	@ViewById
	TextView work3_text;

	/**
	 * Starts empty and is replaced wholesale by each fetched or pushed status; updateUI and the
	 * click handler both index into its S00 fields.
	 */
	ChicoNetworkStatus mStatus = new ChicoNetworkStatus();
	/**
	 * Built lazily on first need and reused, so repeated offline pushes never stack dialogs.
	 */
	AlertDialog mOfflineDialog;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected.
	 */
	IPushService mPushService;

	@AfterViews
	void initData() {

		if (chicoDevice.mIsExperience) {
			// Traced by index: field 11 is "3", so all three work rows show; fields 18, 20 and 22
			// are "0", so every switch is off; fields 19, 21 and 23 are "00:00-00:00".
			String s00 = "10,1,1,1,6,4,5,2,5,10,0,3,30,60,20,-20,0,0,0,00:00-00:00,0,00:00-00:00,0,00:00-00:00,0,0,30,0,-5,10,5,10,30,1,0";
			mStatus.setS00(s00);
			updateUI();
		} else {
			mDeviceAgent = new DeviceAgent(getApplicationContext());
			mSensorAgent = new SensorAgent(getApplicationContext());
			mDeviceAgent.registerAPIListener(this);
			mSensorAgent.registerAPIListener(this);

			// The answer arrives in OnFetchDataSuccess under api 2206, which replaces mStatus and
			// redraws.
			mDeviceAgent.getDeviceStatus(chicoDevice.getId());
			// The action string is part of the bind request; once connected,
			// mPushServiceConnection registers mPushCallback for pushes.
			Intent bindPushService = new Intent(this, PushService.class);
			bindPushService.setAction("com.talvefen.sdk.push.listen");
			bindService(bindPushService, mPushServiceConnection,
					Context.BIND_AUTO_CREATE);

			mChicoController = ChicoController.getController(this);
			mChicoController.registerAPIListener(this);
		}

	}

	/**
	 * Each click splits a fresh copy of S00. Time labels open the picker, and enable icons flip
	 * the flag at field 18, 20 or 22. In live mode only a command is sent (options 5, 7 and 9),
	 * and the icon changes later when the device's status comes back. header_title2 matches no
	 * case and changes nothing.
	 */
	@Click({ R.id.header_title2, R.id.work1_text, R.id.time_enable1, R.id.work2_text,
			R.id.time_enable2, R.id.work3_text, R.id.time_enable3 })
	void intEnvent(View v) {
		final String[] dataArr = mStatus.getS00().split(",");
		switch (v.getId()) {
		case R.id.work1_text:
			showTimePickerDialog(work1_text);
			break;
		case R.id.time_enable1:
			// In experience mode the icon and the flag kept in mStatus change here.
			if (dataArr[18].equals("0")) {
				if (chicoDevice.mIsExperience) {
					time_enable1.setBackgroundResource(R.drawable.able_on);
					dataArr[18] = "1";
				} else {
					sendCommand(5, "1");
				}
			} else {
				if (chicoDevice.mIsExperience) {
					time_enable1.setBackgroundResource(R.drawable.able_off);
					dataArr[18] = "0";
				} else {
					sendCommand(5, "0");
				}
			}
			break;
		case R.id.work2_text:
			showTimePickerDialog(work2_text);
			break;
		case R.id.time_enable2:
			if (dataArr[20].equals("0")) {
				if (chicoDevice.mIsExperience) {
					time_enable2.setBackgroundResource(R.drawable.able_on);
					dataArr[20] = "1";
				} else {
					sendCommand(7, "1");
				}
			} else {
				if (chicoDevice.mIsExperience) {
					time_enable2.setBackgroundResource(R.drawable.able_off);
					dataArr[20] = "0";
				} else {
					sendCommand(7, "0");
				}
			}
			break;
		case R.id.work3_text:
			showTimePickerDialog(work3_text);
			break;
		case R.id.time_enable3:
			if (dataArr[22].equals("0")) {
				if (chicoDevice.mIsExperience) {
					time_enable3.setBackgroundResource(R.drawable.able_on);
					dataArr[22] = "1";
				} else {
					// Integer.parseInt("09") yields 9, the third slot's enable option.
					sendCommand(
							Integer.parseInt("09"),
							"1");
				}
			} else {
				if (chicoDevice.mIsExperience) {
					time_enable3.setBackgroundResource(R.drawable.able_off);
					dataArr[22] = "0";
				} else {
					sendCommand(
							Integer.parseInt("09"),
							"0");
				}
			}
			break;
		}
		// Only demo mode writes the edited array back; live mode waits for the device to report
		// the new state.
		if (chicoDevice.mIsExperience) {
			mStatus.setS00(TextUtils.join(",", dataArr));
		}
	}

	/**
	 * Field 11 sets how many rows are visible. Any value other than "1", "2" or "3" leaves
	 * visibility as it was; for example "2" shows rows one and two and hides row three.
	 */
	void updateUI() {
		final String[] dataArr = mStatus.getS00().split(",");

		if (dataArr[11].equals("1")) {
			work1_layout.setVisibility(View.VISIBLE);
			work2_layout.setVisibility(View.GONE);
			work3_layout.setVisibility(View.GONE);
		}
		if (dataArr[11].equals("2")) {
			work1_layout.setVisibility(View.VISIBLE);
			work2_layout.setVisibility(View.VISIBLE);
			work3_layout.setVisibility(View.GONE);
		}
		if (dataArr[11].equals("3")) {
			work1_layout.setVisibility(View.VISIBLE);
			work2_layout.setVisibility(View.VISIBLE);
			work3_layout.setVisibility(View.VISIBLE);
		}

		// Any flag value other than "0" counts as on.
		if (dataArr[18].equals("0")) {
			time_enable1.setBackgroundResource(R.drawable.able_off);
		} else {
			time_enable1.setBackgroundResource(R.drawable.able_on);
		}

		if (dataArr[20].equals("0")) {
			time_enable2.setBackgroundResource(R.drawable.able_off);
		} else {
			time_enable2.setBackgroundResource(R.drawable.able_on);
		}

		if (dataArr[22].equals("0")) {
			time_enable3.setBackgroundResource(R.drawable.able_off);
		} else {
			time_enable3.setBackgroundResource(R.drawable.able_on);
		}
		// The texts are shown as received; showTimePickerDialog later reads them at fixed offsets,
		// so they must have the form HH:MM-HH:MM.
		work1_text.setText(dataArr[19]);
		work2_text.setText(dataArr[21]);
		work3_text.setText(dataArr[23]);
	}

	@Override
	protected void onDestroy() {
		// mPushService is non-null only after onServiceConnected, so the callback is removed only
		// once the service has connected.
		if (mPushService != null) {
			try {
				// The key must match the one passed to addCallback in onServiceConnected, or the
				// callback would stay registered.
				mPushService.removeCallback(DeviceControlActivity.class
						.getName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Unbinding and unregistering are limited to live mode because only live mode bound and
		// registered them in initData.
		if (!chicoDevice.mIsExperience) {
			unbindService(mPushServiceConnection);
			mDeviceAgent.unRegisterAPIListener(this);
			mSensorAgent.unRegisterAPIListener(this);

			mChicoController.unRegisterAPIListener(this);
		}
		super.onDestroy();
	}

	void showOfflineDialog() {
		if (mOfflineDialog == null) {
			// The dialog's only button closes the activity, so an offline device cannot be edited.
			mOfflineDialog = DialogUtils.getCustomForceDialog(this, null,
					getString(R.string.device_offline_try_later),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
	 * optionCode 0 carries a full S00 that replaces the status and redraws. optionCode -1 carries
	 * the online flag: "1" hides the offline dialog, and any other value shows it. A message that
	 * does not parse is ignored.
	 */
	void updateUIPush(String msg) {
		HardwareCmd hardwareCmd = HardwareCmd.parse(msg);
		if (hardwareCmd != null) {
			if (hardwareCmd.optionCode == 0) {
				mStatus.setS00(hardwareCmd.data);
				updateUI();
			}
			if (hardwareCmd.optionCode == -1) {
				if (TextUtils.equals(hardwareCmd.data, "1")) {
					dismissOffineDialog();
				} else {
					showOfflineDialog();
				}
			}
		}
	}

	/**
	 * Of these callbacks only onPush acts. It runs on a binder thread, so it posts to the UI
	 * thread before touching views.
	 */
	IPushCallback mPushCallback = new IPushCallback.Stub() {

		@Override
		public void onConnected() throws RemoteException {}

		@Override
		public void onError() throws RemoteException {}

		@Override
		public void onClose() throws RemoteException {}

		@Override
		public void onPush(final String msg) throws RemoteException {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateUIPush(msg);
				}
			});
		}
	};

	ServiceConnection mPushServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPushService = IPushService.Stub.asInterface(service);
			try {
				mPushService.addCallback(
						DeviceControlActivity.class.getName(), mPushCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPushService = null;
		}
	};

	/**
	 * The wait dialog is dismissed for every api, but only 2206 is handled; its body is trimmed
	 * with trimTime before becoming the new mStatus.
	 */
	@Override
	public void OnFetchDataSuccess(int api, int responseCode,
			String responseBody) {
		dismissWaitDialog();
		switch (api) {
		case 2206:
			LogUtil.d(responseBody);
			ChicoNetworkStatus status = JSON.parseObject(responseBody,
					ChicoNetworkStatus.class);
			status.trimTime();
			mStatus = status;
			updateUI();
			break;
		}
	}

	@Override
	public void OnFetchDataFailed(int api, Throwable error,
			String responseBody) {
		dismissWaitDialog();
		switch (api) {
		case 2206:
			// The error text is taken from the response body, not from the throwable.
			showToast(JsonUtil.parseErrorMsg(responseBody));
			break;
		}
	}

	/**
	 * In experience mode this does nothing, so callers may call it without checking the mode.
	 */
	void sendCommand(int optionCode, String value) {
		if (!chicoDevice.mIsExperience)
			mChicoController
					.sendCommand(optionCode, chicoDevice.getId(), value);
	}

	@Override
	public void OnControlSuccess(int optionCode, int protocol, String response) {
		// Only results delivered over the push protocol are fed to updateUIPush; results over any
		// other protocol are ignored here.
		if (protocol == ChicoController.PROTOCOL_PUSH)
			updateUIPush(response);
	}

	@Override
	public void OnControlFailed(int optionCode, int protocol, String error) {
		// One toast covers every option code, so the user is not told which setting failed.
		showToast(R.string.device_config_fail);
	}

	public void showTimePickerDialog(final TextView textView) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.timepicker_dialog, null);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		final AlertDialog alert = ab.create();
		alert.setView(view, 0, 0, 0, 0);
		final TimePicker timePickerStart = (TimePicker) view
				.findViewById(R.id.start_time_picker);
		final TimePicker timePickerEnd = (TimePicker) view
				.findViewById(R.id.end_time_picker);
		timePickerStart.setIs24HourView(true);
		timePickerEnd.setIs24HourView(true);
		timePickerStart.setOnTimeChangedListener(timeListener);
		timePickerEnd.setOnTimeChangedListener(timeListener);

		// Offsets 0-2, 3-5, 6-8 and 9-11 read "08:30-17:45" as a start of 8:30 and an end of
		// 17:45; an empty label leaves the pickers at their defaults.
		String currentWortTime = textView.getText().toString();
		if (currentWortTime != null && !currentWortTime.equals("")) {
			timePickerStart.setCurrentHour(Integer.parseInt(currentWortTime
					.substring(0, 2)));
			timePickerStart.setCurrentMinute(Integer.parseInt(currentWortTime
					.substring(3, 5)));
			timePickerEnd.setCurrentHour(Integer.parseInt(currentWortTime
					.substring(6, 8)));
			timePickerEnd.setCurrentMinute(Integer.parseInt(currentWortTime
					.substring(9, 11)));
		}

		Button btnEnter = (Button) view.findViewById(R.id.picker_btn_enter);
		Button btnCanel = (Button) view.findViewById(R.id.picker_btn_cancel);
		alert.show();
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				String startTimeHour = timePickerStart.getCurrentHour()
						.toString();
				String startTimeMinute = timePickerStart.getCurrentMinute()
						.toString();
				String endTimeHour = timePickerEnd.getCurrentHour().toString();
				String endTimeMinute = timePickerEnd.getCurrentMinute()
						.toString();
				// The window must end later on the same day: 10:00-10:00 and 22:00-06:00 are both
				// dropped without a message.
				if (timePickerStart.getCurrentHour() > timePickerEnd
						.getCurrentHour()
						|| (timePickerStart.getCurrentHour() == timePickerEnd
								.getCurrentHour() && timePickerStart
								.getCurrentMinute() >= timePickerEnd
								.getCurrentMinute())) {
					// end time is not after start time: nothing is sent
				} else {
					// Because of the else-if, a minute is not padded here when its hour was, so
					// the separate check below pads it; for example 8:5 becomes "08" and then
					// "05", giving "08:05".
					if (startTimeHour.length() == 1) {
						startTimeHour = "0" + startTimeHour;
					} else if (startTimeMinute.length() == 1) {
						startTimeMinute = "0" + startTimeMinute;
					}
					if (startTimeMinute.length() == 1) {
						startTimeMinute = "0" + startTimeMinute;
					}
					if (endTimeHour.length() == 1) {
						endTimeHour = "0" + endTimeHour;
					} else if (endTimeMinute.length() == 1) {
						endTimeMinute = "0" + endTimeMinute;
					}
					if (endTimeMinute.length() == 1) {
						endTimeMinute = "0" + endTimeMinute;
					}
					String timePickerResult = startTimeHour + ":"
							+ startTimeMinute + "-" + endTimeHour + ":"
							+ endTimeMinute;
					// The slot is chosen by which label opened the dialog: options 6, 8 and 10 for
					// rows one to three, and any label other than the first two falls to 10.
					if (textView.equals(work1_text)) {
						sendCommand(6, timePickerResult);
					} else if (textView.equals(work2_text)) {
						sendCommand(
								Integer.parseInt("08"),
								timePickerResult);
					} else {
						sendCommand(10, timePickerResult);
					}
				}
			}
		});
		btnCanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * On each time change this looks up the picker's private mMinuteSpinner field and its setValue
	 * and setCurrentMinute methods by reflection and makes them accessible; if a lookup fails, the
	 * error is only printed and the picker keeps working.
	 */
	private TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			try {

				Field mMinutePicker = view.getClass().getDeclaredField(
						"mMinuteSpinner");
				mMinutePicker.setAccessible(true);

				Object numberPickerMin = mMinutePicker.get(view);
				Method setValueMin = numberPickerMin.getClass()
						.getDeclaredMethod("setValue", int.class);
				setValueMin.setAccessible(true);
				Method setMin = view.getClass().getDeclaredMethod(
						"setCurrentMinute", Integer.class);
				setMin.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
