/*
 * Shows a screen of device parameters where each row opens a dialog that edits one field of the
 * device's comma-separated status string and sends the new value as a command. The status string
 * comes from the status fetch handled in OnFetchDataSuccess or from a push with option code 0x00.
 * updateUI splits it into dataArr, and the dialogs read their fields from that array by position.
 * Confirmed values go through sendCommand to the shared ChicoController, and replies sent over the
 * push protocol are fed back into updateUIPush. In demo mode the status comes from a string
 * resource, and no agents, service binding or commands are used.
 */
package com.talvefen.Microwell.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.ChicoNetworkStatus;
import com.talvefen.Microwell.bean.HardwareTstStatus;
import com.talvefen.Microwell.control.ChicoController;
import com.talvefen.Microwell.ui.widget.ChicoSeekBar;
import com.talvefen.Microwell.ui.widget.CommonItemView;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The views and the chicoDevice extra are injected before initData runs, because initData is
 * marked to run after the views are bound.
 */
@EActivity(R.layout.activity_heatsetting)
public class HeatSettingActivity extends BaseActivity implements View.OnClickListener, ChicoSeekBar.ChicoSeekBarChangeCallbak, FetchDataCallback, ChicoController.ControllerCallback {
	/**
	 * One row per editable parameter; onClick tells them apart by their view ids.
	 */
	@ViewById
	CommonItemView heatwater1, heatwater2, heatwater3, heatwater4, heatwater5, heatwater6, heatwater7, heatwater8,
			heatwater9, heatwater10, heatwater11, heatwater12, heatwater13, heatwater14, heatwater15, heatwater16,
			heatwater17;
	/**
	 * Must be non-null: initData, onClick, sendCommand, onBackPressed and onDestroy all read its
	 * mIsExperience flag to choose between demo and live behavior.
	 */
	@Extra
	ChicoDevice chicoDevice;
	AlertDialog.Builder builder = null;

	@AfterViews
	void initData() {
		setBackTitle(getString(R.string.canshu));
		mHeaderTitleView2.setTextSize(17);
		heatwater1.setTitleColor(Color.rgb(0, 0, 0));
		heatwater2.setTitleColor(Color.rgb(0, 0, 0));
		heatwater3.setTitleColor(Color.rgb(0, 0, 0));
		heatwater4.setTitleColor(Color.rgb(0, 0, 0));
		heatwater5.setTitleColor(Color.rgb(0, 0, 0));
		heatwater6.setTitleColor(Color.rgb(0, 0, 0));
		heatwater7.setTitleColor(Color.rgb(0, 0, 0));
		heatwater8.setTitleColor(Color.rgb(0, 0, 0));
		heatwater9.setTitleColor(Color.rgb(0, 0, 0));
		heatwater10.setTitleColor(Color.rgb(0, 0, 0));
		heatwater11.setTitleColor(Color.rgb(0, 0, 0));
		heatwater12.setTitleColor(Color.rgb(0, 0, 0));
		heatwater13.setTitleColor(Color.rgb(0, 0, 0));
		heatwater14.setTitleColor(Color.rgb(0, 0, 0));
		heatwater15.setTitleColor(Color.rgb(0, 0, 0));
		heatwater16.setTitleColor(Color.rgb(0, 0, 0));
		heatwater17.setTitleColor(Color.rgb(0, 0, 0));
		heatwater1.setOnClickListener(this);
		heatwater2.setOnClickListener(this);
		heatwater3.setOnClickListener(this);
		heatwater4.setOnClickListener(this);
		heatwater5.setOnClickListener(this);
		heatwater6.setOnClickListener(this);
		heatwater7.setOnClickListener(this);
		heatwater8.setOnClickListener(this);
		heatwater9.setOnClickListener(this);
		heatwater10.setOnClickListener(this);
		heatwater11.setOnClickListener(this);
		heatwater12.setOnClickListener(this);
		heatwater13.setOnClickListener(this);
		heatwater14.setOnClickListener(this);
		heatwater15.setOnClickListener(this);
		heatwater16.setOnClickListener(this);
		heatwater17.setOnClickListener(this);
		// The header's left view shares the same click handler as the rows.
		mHeaderLeftView.setOnClickListener(this);
		// In demo mode dataArr is filled at once from the bundled status string, so every row is
		// editable but sendCommand sends nothing.
		if (chicoDevice.mIsExperience){
			mStatus.setS00(getString(R.string.demo_HEAT_s00));
			updateUI();
		} else {
			mDeviceAgent = new DeviceAgent(getApplicationContext());
			mSensorAgent = new SensorAgent(getApplicationContext());
			// Both agents report back through OnFetchDataSuccess and OnFetchDataFailed on this
			// activity.
			mDeviceAgent.registerAPIListener(this);
			mSensorAgent.registerAPIListener(this);
			// dataArr stays null until this status answer, or a status push, arrives; until then
			// every row shows the loading toast.
			mDeviceAgent.getDeviceStatus(chicoDevice.getId());
			Intent intent = new Intent(HeatSettingActivity.this, PushService.class);
			intent.setAction("com.talvefen.sdk.push.listen");
			// The binding adds mPushCallback only once onServiceConnected runs, so pushes can
			// start arriving only after that.
			bindService(intent, mPushServiceConnection, Context.BIND_AUTO_CREATE);
			mChicoController = ChicoController.getController(this);
			mChicoController.registerAPIListener(this);
			new DataAgent(this).getAllHistory(chicoDevice.getId(), 1);
			// The technician warning is shown each time the live screen opens; it has no callback
			// and does not block anything.
			AlertDialog.Builder builder;
        	builder= new AlertDialog.Builder(this);
        	builder.setMessage("Change in preset settings may lead to heat pump undesired performance issues, inefficiency, malfunction, failure or damage."
        			+ "Change can be performed by trained technician only!");
        	builder.setPositiveButton("OK", null);
        	builder.show();
		}
	}

	/**
	 * Null until the first status is parsed. Each later status replaces it as a whole, so
	 * positions always refer to the latest string.
	 */
	String[] dataArr;

	/**
	 * An offline device only triggers a toast and the string is still parsed. A null status leaves
	 * any earlier dataArr in place.
	 */
	void updateUI() {
		try {
			if (!chicoDevice.isOnline()) {
				showToast("Device is offline");
			}
			String data = mStatus.getS00();
			if (data == null) {
				showToast("Loading page, please wait.");
			} else {
				// Java's split keeps empty middle fields but drops trailing empty ones. For
				// example, "1,0,,5,," gives four entries, so a high index can be missing.
				dataArr = data.split(",");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows map to dialogs by these arguments: showzhire(title, two labels, field index, option
	 * code) and shizhiwendu(title, min label, max label, unit, field index, selector), where the
	 * selector picks the option code and number format used on confirm.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.heatwater1:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					showzhire(getString(R.string.setting1), "0- +45℃", "1- +60℃", 13, 0xCC);
				break;
			case R.id.heatwater2:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting2), "-20", 10 + "", "℃", 22, 0);
				break;
			case R.id.heatwater3:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting3), "5", 45 + "", "℃", 23, 1);
				break;
			case R.id.heatwater4:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting4), "30", 150 + "", "min", 24, 2);
				break;
			case R.id.heatwater5:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting5), "1", 15 + "", "min", 25, 3);
				break;
			case R.id.heatwater6:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting6), "70", 110 + "", "℃", 26, 4);
				break;
			case R.id.heatwater7:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting7), 0 + "", 60 + "", "℃", 17, 5);
				break;
			case R.id.heatwater8:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					workway();
				break;
			case R.id.heatwater9:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					showzhire(getString(R.string.setting9), getString(R.string.wu), getString(R.string.you), 19, 0xD0);
				break;
			case R.id.heatwater10:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					jixing();
				break;
			case R.id.heatwater11:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting11), "1", 10 + "", "℃", 18, 6);
				break;
			case R.id.heatwater12:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting12), -10 + "", 10 + "", "℃", 14, 7);
				break;
			case R.id.heatwater13:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					showzhire(getString(R.string.setting13), "0- -5℃", "1- +5℃", 12, 0xCB);
				break;
			case R.id.heatwater14:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					shizhiwendu(getString(R.string.setting14), -10 + "", 10 + "", "℃", 15, 8);
				break;
			case R.id.heatwater15:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					showzhire(getString(R.string.setting15), getString(R.string.wuxiao), getString(R.string.youxiao), 27, 0xD6);
				break;
			case R.id.heatwater16:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					showzhire(getString(R.string.setting16), getString(R.string.wuxiao), getString(R.string.youxiao), 7, 0x05);
				break;
			case R.id.heatwater17:
				if (dataArr == null) {
					showToast("Loading page, please wait.");
				} else
					showzhire(getString(R.string.setting17), getString(R.string.wuxiao), getString(R.string.youxiao), 9, 0x07);
				break;
			case R.id.left:
				if (chicoDevice.mIsExperience) {
					onBackPressed();
				} else
					SystemActivity_.intent(HeatSettingActivity.this).chicoDevice(chicoDevice).start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Two-choice dialog. fieldIndex is the dataArr index, which must hold "0" or "1" because it is
	 * used as the checked item. optionCode is sent with the chosen index.
	 */
	void showzhire(String dialogTitle, String firstChoice, String secondChoice, final int fieldIndex, final int optionCode) {

		// Seeding num with the current value means that confirming without tapping a choice
		// resends that value.
		num = Integer.valueOf(dataArr[fieldIndex]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View TitleView = View.inflate(this, R.layout.view_title, null);
		TextView Title = (TextView) TitleView.findViewById(R.id.txtPatient);
		Title.setText(dialogTitle);
		builder.setCustomTitle(TitleView);
		String[] shangxian = { firstChoice, secondChoice };
		builder.setSingleChoiceItems(shangxian, Integer.valueOf(dataArr[fieldIndex]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				num = which;
			}
		});
		builder.setPositiveButton(getString(R.string.fanhui), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// dataArr[1] equal to "1" blocks every change; any other value lets the command
				// through.
				if (dataArr[1].equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HeatSettingActivity.this);
					builder.setMessage("Modification not allowed in operating mode. Please put heat pump into stand-by mode to modify values:"
							+ "go to Home screen and turn heat pump off");
					builder.setPositiveButton("OK", null);
					builder.show();
				} else {
					System.out.println("hello world!" + num);
					// The index is sent as a single digit, "0" or "1", with the caller's option
					// code.
					sendCommand(optionCode, String.valueOf(num));
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Shared by all two-choice dialogs; each dialog overwrites it when it opens, so only the most
	 * recently opened dialog's value is sent.
	 */
	int num;

	/* 工作方式 */
	void workway() {
		// Field 16 holds the work mode, an index from 0 to 2 into the three labels below.
		worknum = Integer.valueOf(dataArr[16]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View TitleView = View.inflate(this, R.layout.view_title, null);
		TextView Title = (TextView) TitleView.findViewById(R.id.txtPatient);
		Title.setText(getString(R.string.setting8));
		builder.setCustomTitle(TitleView);
		String[] shangxian = { getString(R.string.putong), getString(R.string.teshu), getString(R.string.disan) };
		builder.setSingleChoiceItems(shangxian, Integer.valueOf(dataArr[16]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				worknum = which;
			}
		});
		builder.setPositiveButton(getString(R.string.fanhui), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dataArr[1].equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HeatSettingActivity.this);
					builder.setMessage("Modification not allowed in operating mode. Please put heat pump into stand-by mode to modify values:"
							+ "go to Home screen and turn heat pump off");
					builder.setPositiveButton("OK", null);
					builder.show();
				} else
					sendCommand(0xCD, String.valueOf(worknum));
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	int worknum;

	/* 机型 */
	void jixing() {
		// Field 0 holds the machine type, an index from 0 to 3 into the four labels below.
		jinum = Integer.valueOf(dataArr[0]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View TitleView = View.inflate(this, R.layout.view_title, null);
		TextView Title = (TextView) TitleView.findViewById(R.id.txtPatient);
		Title.setText(getString(R.string.setting10));
		builder.setCustomTitle(TitleView);
		String[] shangxian = { getString(R.string.danre), getString(R.string.lengnuan), getString(R.string.danleng),
				getString(R.string.shuangshui) };
		builder.setSingleChoiceItems(shangxian, Integer.valueOf(dataArr[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				jinum = which;
			}
		});
		builder.setPositiveButton(getString(R.string.fanhui), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dataArr[1].equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HeatSettingActivity.this);
					builder.setMessage("Modification not allowed in operating mode. Please put heat pump into stand-by mode to modify values:"
							+ "go to Home screen and turn heat pump off");
					builder.setPositiveButton("OK", null);
					builder.show();
				} else {
					// Sends option 0xCA with the chosen type index as a single digit.
					sendCommand(0xCA, String.valueOf(jinum));
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	int jinum;

	/* 数值设置 */
	void shizhiwendu(String dialogTitle, String minText, String maxText, String unit, int fieldIndex, final int selector) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View TitleView = View.inflate(this, R.layout.view_title, null);
		TextView Title = (TextView) TitleView.findViewById(R.id.txtPatient);
		Title.setText(dialogTitle);
		builder.setCustomTitle(TitleView);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		builder.setView(view);
		ChicoSeekBar TemSeekbar = (ChicoSeekBar) view.findViewById(R.id.TemSeekbar);
		TemSeekbar.setSeekBarText(minText, maxText, unit);
		TemSeekbar.setTemperatureMaxOffset();
		// Fields 14 and 15 may carry a leading "+". For example, "+5" becomes "5" and then
		// progress 5, while "-3" is parsed as it stands.
		if (fieldIndex == 14 || fieldIndex == 15) {
			if (dataArr[fieldIndex].contains("+"))
				TemSeekbar.setProgress(Integer.valueOf(dataArr[fieldIndex].substring(1)));
			else
				TemSeekbar.setProgress(Integer.valueOf(dataArr[fieldIndex]));
		} else {
			TemSeekbar.setProgress(Integer.valueOf(dataArr[fieldIndex]));
		}
		// Reading the value back from the bar means confirming without dragging sends whatever the
		// bar shows.
		progressnum = TemSeekbar.getProgress();

		// Drags on the bar reach onProgressChanged, which keeps progressnum current while this
		// dialog is open.
		TemSeekbar.setCallback(this);
		// The seek bar id is set to the selector.
		TemSeekbar.setId(selector);
		builder.setPositiveButton(getString(R.string.fanhui), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dataArr[1].equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HeatSettingActivity.this);
					builder.setMessage("Modification not allowed in operating mode. Please put heat pump into stand-by mode to modify values:"
							+ "go to Home screen and turn heat pump off");
					builder.setPositiveButton("OK", null);
					builder.show();
				} else {
					// The width covers the sign, so with %03d 5 becomes "005" and -5 becomes
					// "-05"; with %02d 7 becomes "07". Selectors 0 to 8 each map to one option
					// code, and any other selector sends nothing.
					switch (selector) {
					case 0:
						sendCommand(0xD1, String.format("%03d", progressnum));
						break;
					case 1:
						sendCommand(0xD2, String.format("%02d", progressnum));
						break;
					case 2:
						sendCommand(0xD3, String.format("%03d", progressnum));
						break;
					case 3:
						sendCommand(0xD4, String.format("%02d", progressnum));
						break;
					case 4:
						sendCommand(0xD5, String.format("%03d", progressnum));
						break;
					case 5:
						sendCommand(0xCE, String.format("%02d", progressnum));
						break;
					case 6:
						sendCommand(0xCF, String.format("%02d", progressnum));
						break;
					case 7:
						sendCommand(0x1D, String.format("%03d", progressnum));
						break;
					case 8:
						sendCommand(0x2D, String.format("%03d", progressnum));
						break;
					default:
						break;
					}
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Written both by shizhiwendu when a dialog opens and by onProgressChanged, so only one slider
	 * dialog's value is tracked at a time.
	 */
	int progressnum;

	@Override
	public void onProgressChanged(ChicoSeekBar seekBar, int progress) {
		// The open dialog's value: seeded from the field when it opens, then the bar's last release.
		progressnum = progress;
	}

	/**
	 * Null before the service connects and after it disconnects; onDestroy relies on this to
	 * decide whether to remove the callback.
	 */
	IPushService mPushService;

		/**
	 * Callback function
	 */
	IPushCallback mPushCallback = new IPushCallback.Stub() {
		@Override
		public void onConnected() throws RemoteException {
		}

		@Override
		public void onError() throws RemoteException {
		}

		@Override
		public void onClose() throws RemoteException {
        }

		@Override
		public void onPush(final String jsonString) throws RemoteException {
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUIPush(jsonString);
				}
            });
        }
	};

	ServiceConnection mPushServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder so that calls go through the service's remote
			// interface.
			mPushService = IPushService.Stub.asInterface(service);
			try {
				// The callback is registered under this key string, and onDestroy removes it with
				// the same key, so the two must stay equal.
				mPushService.addCallback(DeviceControlActivity.class.getName(), mPushCallback);
			} catch (RemoteException e) {
                e.printStackTrace();
            }
        }

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPushService = null;
        }
    };

	ChicoController mChicoController;
	/**
	 * Starts with no S00 value, so updateUI shows the loading toast until a status is stored.
	 */
	ChicoNetworkStatus mStatus = new ChicoNetworkStatus();
	DeviceAgent mDeviceAgent;
	SensorAgent mSensorAgent;
	HardwareTstStatus mHardwareTstStatus;

	    @Override
	    protected void onDestroy() {
		// The callback is removed only if the connection was made; the service is unbound whenever
		// initData bound it.
		if (mPushService != null) {
			try {
				mPushService.removeCallback(DeviceControlActivity.class.getName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
            // In demo mode the agents and controller were never created and nothing was bound, so
            // they are skipped here.
            if (!chicoDevice.mIsExperience) {
                unbindService(mPushServiceConnection);
                mDeviceAgent.unRegisterAPIListener(this);
                mSensorAgent.unRegisterAPIListener(this);
			mChicoController.unRegisterAPIListener(this);
		}
            super.onDestroy();
        }

	AlertDialog mOfflineDialog;

	/**
	 * The dialog is created once and reused; the isShowing check keeps repeated offline pushes
	 * from stacking copies.
	 */
	void showOfflineDialog() {
		if (mOfflineDialog == null) {
			mOfflineDialog = DialogUtils.getCustomForceDialog(this, null, getString(R.string.device_offline_try_later), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The offline dialog's button leaves for the main tab screen.
					back();
				}
            }).create();
        }

        if (!mOfflineDialog.isShowing()) {
            mOfflineDialog.show();
        }
    }

    /**
     * Starts the main tab screen through its generated intent builder; this activity stays on the
     * back stack.
     */
    void back() {
		MainTabActivity_.intent(this).start();
    }

	/**
	 * Safe to call before the dialog exists, because both the null check and the isShowing check
	 * short-circuit.
	 */
	void dismissOffineDialog() {
		if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
			mOfflineDialog.dismiss();
        }
    }

	/**
	 * A push that fails to parse is ignored. Option code 0x00 replaces the status string and
	 * re-splits dataArr, and -1 reports online state, where "1" hides the offline dialog and any
	 * other value shows it.
	 */
	void updateUIPush(String jsonString) {
		HardwareCmd hardwareCmd = HardwareCmd.parse(jsonString);
		if (hardwareCmd != null) {
			if (hardwareCmd.optionCode == 0x00) {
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

	@Override
	public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
		// The wait dialog is dismissed for every api, including ones with no case below.
		dismissWaitDialog();
		switch (api) {
		case 2206:
			LogUtil.d(responseBody);
			ChicoNetworkStatus status = JSON.parseObject(responseBody, ChicoNetworkStatus.class);
			status.trimTime();
			// The whole status object is replaced, not merged, and then updateUI re-splits its S00
			// string into dataArr.
			mStatus = status;
			updateUI();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
		dismissWaitDialog();
		switch (api) {
		case 2206:
			// The error text shown is whatever JsonUtil extracts from the response body.
			showToast(JsonUtil.parseErrorMsg(responseBody));
			break;
		default:
			break;
		}
	}

	/**
	 * Demo mode drops commands, so dialogs there change nothing on the device or in dataArr.
	 */
	void sendCommand(int optionCode, String value) {
		if (!chicoDevice.mIsExperience) {
			mChicoController.sendCommand(optionCode, chicoDevice.getId(), value);
		}
	}

	@Override
	public void OnControlSuccess(int optionCode, int protocol, String response) {
		// Only replies sent over the push protocol are parsed, in the same way as a live push;
		// replies over any other protocol are ignored here.
		if (protocol == ChicoController.PROTOCOL_PUSH) {
			updateUIPush(response);
		}
	}

	@Override
	public void onBackPressed() {
		// Demo mode finishes normally, while live mode opens SystemActivity for the same device.
		if (chicoDevice.mIsExperience) {
            super.onBackPressed();
        } else {
            SystemActivity_.intent(this).chicoDevice(chicoDevice).start();
		}
	}

	@Override
	public void OnControlFailed(int optionCode, int protocol, String error) {
		// Any failed command shows the same configuration-failure toast, whatever the option code.
		showToast(R.string.device_config_fail);
	}

	/**
	 * Uses the default display's size in pixels; getScreenHeight below reads the same Point for
	 * its height.
	 */
	public int getScreenWidth() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		return point.x;
	}

	public int getScreenHeight() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		return point.y;
	}

}
