/*
 * Walks the user through joining a device to a Wi-Fi network and then adding it to the account.
 * The user picks or sees an SSID and enters a password, and the connect button runs a
 * configuration task. The task reports back through callbacks: a comma-separated id and type on
 * success, or a failure. A matching type switches to a progress view, where a one-second timer
 * keeps asking the device agent to add the device, and the agent's fetch callbacks stop the timer
 * and open a naming dialog. The timers, handler messages, task and wait dialog are shared by these
 * paths, and cancellAll, onDestroy and the dialog listeners tear them down.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.adapter.SSIDArrayAdapter;
import com.talvefen.Microwell.ui.dialog.CustomProgressDialog;
import com.talvefen.sdk.api.v2.agent.DeviceAgent;
import com.talvefen.sdk.api.v2.bean.Device;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.connect.ConfigDeviceTaskFactory;
import com.talvefen.sdk.connect.TalvefenConfigDeviceTask;
import com.talvefen.sdk.device.TalvefenConnectDevice;
import com.talvefen.sdk.interfaces.ConfigDeviceCallback;
import com.talvefen.sdk.ui.widget.CircleProgressBar;
import com.talvefen.sdk.util.AndroidUtil;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.JsonUtil;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.util.PreferenceUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_connectdevice)
public class ConfigDeviceActivity extends BaseActivity implements ConfigDeviceCallback, FetchDataCallback, View.OnFocusChangeListener {

	/**
	 * Upper bound for both the circular progress bar and the add attempts. The add timer ticks
	 * once per second, so the bar fills after about 60 seconds, and failed adds end the flow once
	 * more than 60 attempts have been made.
	 */
	private static final int MAX_PROGRESS = 60;
	@ViewById
	EditText ssidEdit;

	@ViewById
	Spinner ssidSpinner;

	@ViewById
	LinearLayout connectConfig;

	@ViewById
	LinearLayout connectWaiting;

	@ViewById
	CircleProgressBar connectProgress;

	@ViewById
	EditText pwEdit;

	@ViewById
	CheckBox pwCheckbox;

	@ViewById
	Button connectStart;

	/**
	 * Set as the product id on every Device the add timer sends to the agent.
	 */
	@Extra
	String SCAN_QRCODE_CODE;

	/**
	 * Passed first to the configuration task and used as the title of each Device the add timer
	 * sends.
	 */
	@Extra
	String deviceSSID;

	@Extra
	String[] allSSID;

	/**
	 * Passed to the task as a string, as the last execute argument.
	 */
	@Extra
	int currentNetworkId;

	WifiManager wifiManager;

	AlertDialog mEditNameDialog;

	private SSIDArrayAdapter mSpinnerAdapter;

	/**
	 * Device description given to the task factory; it supplies only the company id, read from
	 * Configuration.
	 */
	final TalvefenConnectDevice mConnectChicoDevice = new TalvefenConnectDevice() {

		@Override
		public String getCompanyId() {
			return Configuration.getCompanyId(getApplicationContext());
		}

	};

	/**
	 * Chooses which task ConfigDeviceTaskFactory builds; the field starts at 1.
	 */
	@Extra
	int TASK_TYPE = 1;

	/**
	 * The type the device reports in onTCPConfigSuccess must equal this value, or pairing is
	 * rejected and the activity closes.
	 */
	@Extra
	String DEVICE_TYPE;

	TalvefenConfigDeviceTask mConfigDeviceTask;

	DeviceAgent mDeviceAgent;

	/**
	 * Filled from the task's success response and sent with every add and rename request.
	 */
	String mDeviceId;

	String mDeviceType;

	/**
	 * Counts add-timer ticks; it drives the progress bar and the give-up check in
	 * OnFetchDataFailed, and is reset in showProgressView.
	 */
	int mRetryTimes = 0;

	boolean isAddSuccess = false;

	boolean isEditTitleSuccess = false;

	boolean isConfigSuccess = false;

	Timer mAddDeviceTimer;

	private final int START_ADD_DEVICE_FOR_WAIT = 101;

	private final int START_ADD_DEVICE_FOR_TIME_OUT = 102;

	private final int START_CHECK_USER_INPUT_AP_PASSWORD = 103;

	Handler handler;
	Runnable runnable;
	/**
	 * The three-minute runnable posted by showWaitDialog shows its failure dialog only while this
	 * is still true.
	 */
	private boolean isConfigPending = true;

	/**
	 * Created as a field, so its messages run on the main thread. Exceptions are caught, so a
	 * failing step only logs a stack trace.
	 */
	private Handler mRefreshDeviceStatusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case START_ADD_DEVICE_FOR_WAIT:
					waitingForAddDevice();
					break;

					case START_ADD_DEVICE_FOR_TIME_OUT:
						showToast(getString(R.string.device_add_fail));
						break;

				case START_CHECK_USER_INPUT_AP_PASSWORD:
					checkConnectTargetSSID((String) msg.obj);

					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@AfterViews
	void initDatas() {
		setBackTitle(R.string.device_connect);
		//如果没有搜索到所有ssid，则显示修改编辑框
		if ((allSSID != null && allSSID.length > 0)) {
			// The spinner adapter is built from allSSID itself, which is why selcetSSID can index
			// allSSID by spinner position.
			mSpinnerAdapter = new SSIDArrayAdapter(getApplicationContext(), allSSID);
			mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ssidSpinner.setAdapter(mSpinnerAdapter);
			mSpinnerAdapter.notifyDataSetChanged();
			ssidEdit.setText(allSSID[0]);
			ssidEdit.setSelection(allSSID[0].length());
			setSaveConfigData(allSSID[0]);
			ssidSpinner.setVisibility(View.VISIBLE);
		} else {
			// With no scanned list, the field shows the phone's current Wi-Fi name and is made
			// non-focusable so it cannot be edited.
			ssidEdit.setVisibility(View.VISIBLE);
			ssidEdit.setText(AndroidUtil.getWifiName(getApplicationContext()));
			ssidEdit.setFocusable(false);
			ssidEdit.setFocusableInTouchMode(false);
			setSaveConfigData(ssidEdit.getText().toString());
			ssidSpinner.setVisibility(View.GONE);
		}

		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

		ssidEdit.setOnFocusChangeListener(this);
		pwEdit.setOnFocusChangeListener(this);

		// The first task is built here; startConfig replaces it with a fresh one once it has
		// finished.
		mConfigDeviceTask = ConfigDeviceTaskFactory.getTask(getApplicationContext(), TASK_TYPE, mConnectChicoDevice, this);
		mDeviceAgent = new DeviceAgent(getApplicationContext());
		// Registering here is what routes agent results to OnFetchDataSuccess and
		// OnFetchDataFailed.
		mDeviceAgent.registerAPIListener(this);

		connectProgress.setMaxProgress(MAX_PROGRESS);
		connectProgress.setTextRGBColor(34, 140, 255);

	}


	@CheckedChange(R.id.pwCheckbox)
	void showPW(CompoundButton check, boolean isChecked) {
		if (isChecked) {
			// Switching the transformation toggles masking; the selection is then set to the text
			// length so the cursor stays at the end.
			pwEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pwEdit.setSelection(pwEdit.getText().toString().length());
		} else {
			pwEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwEdit.setSelection(pwEdit.getText().toString().length());
		}
	}

	@Click(R.id.connectStart)
	void startConfig() {
		hideEditInput();
			LogUtil.d(mConfigDeviceTask.getStatus().toString());
			mDeviceId = null;
			// FINISHED deliberately falls through to PENDING: a finished task is replaced and the
			// new one is executed at once. Any other status reaches default, so a click while a
			// task is running does nothing.
			switch (mConfigDeviceTask.getStatus()) {

				case FINISHED:
					mConfigDeviceTask = ConfigDeviceTaskFactory.getTask(getApplicationContext(), TASK_TYPE, mConnectChicoDevice, this);

				case PENDING:
					// Argument order is device SSID, target SSID, password, then the network id as
					// a string; both text fields are trimmed.
					mConfigDeviceTask.execute(
							deviceSSID,
							ssidEdit.getText().toString().trim(),
							pwEdit.getText().toString().trim(),
							String.valueOf(currentNetworkId));
					showWaitDialog(getString(R.string.device_config_waiting_content));
					break;

				default:
					break;
			}
	}

	void hideEditInput() {
		AndroidUtil.hideSoftInput(this, ssidEdit);
		AndroidUtil.hideSoftInput(this, pwEdit);
	}

	@ItemSelect(R.id.ssidSpinner)
	void selcetSSID(boolean isSelset, int position) {
		try {
			// Index errors are caught, so a position outside allSSID leaves the fields unchanged.
			ssidEdit.setText(allSSID[position]);
			setSaveConfigData(allSSID[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passwords are stored in preferences keyed by SSID, and checkConnectTargetSSID saves them
	 * there. With no saved value the field is cleared, so a previous network's password is not
	 * reused.
	 */
	private void setSaveConfigData(String SSID) {
		String savePW = PreferenceUtil.getString(ConfigDeviceActivity.this, SSID);
		if (!TextUtils.isEmpty(savePW)) {
			pwEdit.setText(savePW);
			pwEdit.setSelection(savePW.length());
		}
		else {
			pwEdit.setText("");
		}
	}

	/**
	 * Reached only when the reported type matched. It resets the retry count before the WAIT
	 * message starts the add timer.
	 */
	private void showProgressView() {
		isConfigSuccess = true;
		mRetryTimes = 0;
		connectConfig.setVisibility(View.GONE);
		connectWaiting.setVisibility(View.VISIBLE);
		mRefreshDeviceStatusHandler.sendEmptyMessage(START_ADD_DEVICE_FOR_WAIT);
	}

	@Override
	public void showWaitDialog(String txt) {
		// The dialog and its cancel listener are built once and reused. Cancelling stops the
		// timeout runnable, the task and the add timer.
		if (mWaitingDialog == null) {
			mWaitingDialog = new CustomProgressDialog(this, txt, R.anim.frame);
			mWaitingDialog.setCanceledOnTouchOutside(true);
			mWaitingDialog.setCancelable(true);
			mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					handler.removeCallbacks(runnable);

					if (mConfigDeviceTask != null) {
						mConfigDeviceTask.finish();
					}
					mRefreshDeviceStatusHandler.removeMessages(START_ADD_DEVICE_FOR_TIME_OUT);
					if (mAddDeviceTimer != null) {
						mAddDeviceTimer.cancel();
					}

				}
			});
		}
		mWaitingDialog.show();

		// Each call makes a new handler and runnable and replaces the fields. onTCPConfigFail, the
		// cancel listener and onDestroy remove only the latest one.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {

				// isConfigPending is cleared only in onTCPConfigSuccess.
				if (isConfigPending) {
					mWaitingDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(ConfigDeviceActivity.this);
					String msg = "Pairing unsuccesful. Check network connection and WIFI password.";
					msg += " Push the button on the WIFI box for 3 seconds during pairing";
					builder.setMessage(msg);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (mConfigDeviceTask != null) {
								mConfigDeviceTask.finish();
							}
							mRefreshDeviceStatusHandler.removeMessages(START_ADD_DEVICE_FOR_TIME_OUT);
							if (mAddDeviceTimer != null) {
								mAddDeviceTimer.cancel();
							}
						}
					});
					builder.show();
				}
			}
		};
		// 180000 ms is 3 minutes. If configuration has neither succeeded nor failed by then, the
		// pairing failure dialog is shown.
		handler.postDelayed(runnable, 180000);

	}


	/**
	 * The timer is created only when the field is null. Its first run is after 1000 ms, then it
	 * repeats every 1000 ms on the timer thread, which is why progress is set through
	 * setProgressNotInUiThread.
	 */
	private void waitingForAddDevice() {
		hideEditInput();
		if (mAddDeviceTimer == null) {
			mAddDeviceTimer = new Timer();
			mAddDeviceTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					mRetryTimes++;
					System.out.println("hello world!" + mRetryTimes);
					connectProgress.setProgressNotInUiThread(mRetryTimes);
					Device newDevice = new Device(mDeviceId, mDeviceType);
					newDevice.setProduct_id(SCAN_QRCODE_CODE);
					newDevice.setTitle(deviceSSID);
					mDeviceAgent.addDevice(newDevice);
				}
			}, 1000, 1000);
		}
	}
	

	private void checkConnectTargetSSID(String targetSSID) {

		try {
			WifiInfo currentInfo = wifiManager.getConnectionInfo();
			LogUtil.d("onConectWIFISSID==========ssid====" + targetSSID);
			LogUtil.d("onConectWIFISSID==========currentInfo.getSSID()====" + currentInfo.getSSID());

			// contains is used rather than equals because WifiInfo.getSSID may wrap the name in
			// double quotes. On a match, the entered password is saved under the SSID for next
			// time. On a mismatch, both dialog buttons call cancellAll.
			if (!currentInfo.getSSID().contains(targetSSID)) {
				DialogUtils.getConfirmDialog(this, getString(R.string.ssid_pwd_error), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
						cancellAll();
						startActivity(wifiSettingsIntent);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancellAll();
					}
				}).create().show();
			} else
				PreferenceUtil.saveString(ConfigDeviceActivity.this, ssidEdit.getText().toString(), pwEdit.getText().toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConnectAPSuccess() {
		LogUtil.d("==============");
	}

	@Override
	public void onPingDeviceSuccess() {
		LogUtil.d("==============");
	}

	@Override
	public void onTCPConnectSuccess() {
		LogUtil.d("==============");

	}

	@Override
	public void onTCPConfigSuccess(String response) {
		isConfigPending = false;
		mWaitingDialog.dismiss();
		try {
			mDeviceId = response.split(",")[0];
			mDeviceType = response.split(",")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null type, as after a response without a comma, takes the error branch.
		if (mDeviceType != null && mDeviceType.equals(DEVICE_TYPE)) {
			showProgressView();
		} else {
			isAddSuccess = false;
			showToast(R.string.device_add_type_error);
			cancellAll();
		}
	}

	@Override
	public void onTCPConfigFail() {
		LogUtil.d("==============");
		// Removing the runnable keeps the three-minute failure dialog from appearing after this
		// failure toast.
		handler.removeCallbacks(runnable);
		mWaitingDialog.dismiss();
		showToast(getString(R.string.device_add_fail));
	}

	@Override
	public void onConnectWIFISSID(String targetSSID) {
		wifiManager.startScan();
		// The 5500 ms delay gives the started scan time before the connected SSID is compared with
		// the target.
		mRefreshDeviceStatusHandler.sendMessageDelayed(mRefreshDeviceStatusHandler.obtainMessage(START_CHECK_USER_INPUT_AP_PASSWORD, targetSSID), 5500);
	}

	/**
	 * After a successful add, this opens the naming dialog instead of finishing. Otherwise
	 * isAddSuccess is false here, so the result is always RESULT_CANCELED.
	 */
	private void cancellAll() {
		mRefreshDeviceStatusHandler.removeMessages(START_ADD_DEVICE_FOR_TIME_OUT);
		if (mAddDeviceTimer != null) {
			mAddDeviceTimer.cancel();
		}
		if (isAddSuccess) {
			showSetDeviceTitleDialog();
		} else {
			setResult(isAddSuccess ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		cancellAll();
		super.onBackPressed();
	}

	/**
	 * The result reflects only whether the rename request succeeded.
	 */
	private void finishTask() {
		setResult(isEditTitleSuccess ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private void showSetDeviceTitleDialog() {
		// The wait dialog is shown again to cover the rename request. Since isConfigPending was
		// already cleared on this path, the timeout it re-posts shows nothing.
		showWaitDialog(getString(R.string.device_config_waiting_content));
		final View view = getLayoutInflater().inflate(R.layout.dialog_add_devicetitle, null);
		final EditText editText = (EditText) view.findViewById(R.id.dialog_edittext);

		if (mEditNameDialog == null) {
			// Created once; the positive button sends the trimmed title with the stored id and
			// type through editDevice.
			mEditNameDialog = DialogUtils.getCustomForceDialog(ConfigDeviceActivity.this, getString(R.string.seting_device_title), view, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Device device = new Device(mDeviceId, mDeviceType);
					device.setTitle(editText.getText().toString().trim());
					mDeviceAgent.editDevice(device);
				}
			}).create();
			mEditNameDialog.setCanceledOnTouchOutside(false);
		}

		if (!mEditNameDialog.isShowing()) {
			mEditNameDialog.show();
		}

		// The button is fetched after show, because an AlertDialog creates its buttons only when
		// shown.
		final Button positiveButton = mEditNameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Whitespace-only names keep the button disabled, since the text is trimmed before
				// sending.
				if (TextUtils.isEmpty(s.toString().trim())) {
					positiveButton.setEnabled(false);
				} else {
					positiveButton.setEnabled(true);
				}
			}
		});

		// Sets the button's starting state before any typing, because the watcher fires only on
		// edits.
		if (editText.getText().toString().length() == 0) {
			positiveButton.setEnabled(false);
		} else {
			positiveButton.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the agent listener, the pending timeout, the task and the add timer, so none
		// call back into the destroyed activity.
		mDeviceAgent.unRegisterAPIListener(this);
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		if (mConfigDeviceTask != null) {
			mConfigDeviceTask.finish();
		}
		if (mAddDeviceTimer != null) {
			mAddDeviceTimer.cancel();
		}
	}

	@Override
	public void OnFetchDataSuccess(int what, int status, String result) {
		switch (what) {
		// Success for request 2202 stops the add timer and marks the add as done. cancellAll then
		// opens the naming dialog.
		case 2202:
			mAddDeviceTimer.cancel();
			showToast(R.string.device_add_ok);
			isAddSuccess = true;
			cancellAll();
			break;

		// Success for request 2203 ends the activity with RESULT_OK through finishTask.
		case 2203:
			dismissWaitDialog();
			isEditTitleSuccess = true;
			finishTask();
			break;
		}
	}

	@Override
	public void OnFetchDataFailed(int what, Throwable throwable, String result) {
		switch (what) {
		case 2202:
			// Result code 20002 is handled like a success, with a different toast. Other failures
			// are ignored while the timer keeps retrying, until mRetryTimes passes MAX_PROGRESS.
			if (JsonUtil.getResultCode(result) == 20002) {
				mAddDeviceTimer.cancel();
				showToast(R.string.device_add_exist);
				isAddSuccess = true;
				cancellAll();
			} else if (mRetryTimes > MAX_PROGRESS) {
				showToast(R.string.device_add_fail);
				cancellAll();
			}
			break;

		case 2203:
			// A failed 2203 request still closes the activity, but with RESULT_CANCELED.
			dismissWaitDialog();
			isEditTitleSuccess = false;
			finishTask();
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Registered only on ssidEdit and pwEdit, so the cast holds. Both branches apply the same
		// hint colour and background.
		EditText editText = (EditText) v;
		if (hasFocus) {
			editText.setHintTextColor(getResources().getColor(R.color.mid_gray));
			editText.setBackgroundResource(R.drawable.input_bg_normal);
		} else {
			editText.setHintTextColor(getResources().getColor(R.color.mid_gray));
			editText.setBackgroundResource(R.drawable.input_bg_normal);
		}
	}

}
