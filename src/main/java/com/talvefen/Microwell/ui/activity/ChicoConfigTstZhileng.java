/*
 * Shows the cooling-mode settings list for a temperature controller, opens a dialog for the tapped
 * item and sends the chosen value as a numbered command. onClick turns the tapped view id into a
 * setting index from 1 to 14 and builds a seekbar or selection dialog seeded from
 * mHardwareTstStatus. handlePositiveSetting later reads mCurrentSetting and mCurrentSelected to
 * pick the command number and format the value. The inherited builder, mCurrentSetting and
 * mCurrentSelected fields, plus isFloatable, carry state between the click and the confirm step.
 */
package com.talvefen.Microwell.ui.activity;

import android.view.View;

import com.talvefen.Microwell.R;
import com.talvefen.sdk.util.DialogUtils;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.Microwell.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.activity_config_tst)
public class ChicoConfigTstZhileng extends ChicoConfigBaseActivity {
	/**
	 * Dialog titles indexed from 0, so setting n takes its title from mSettings[n-1].
	 */
	@StringArrayRes(R.array.config_tst_zhileng_array)
	String[] mSettings;
	@StringArrayRes(R.array.config_tst_zhileng_chaowen_array)
	String[] mChaowen;

	@StringArrayRes(R.array.config_tst_zhileng_shuwei_array)
	String[] mShuwei;
	
	@StringArrayRes(R.array.config_tst_zhileng_alarm_array)
	String[] mAlarm;
	/**
	 * Refreshed on every click from the device's decimal-display flag, and read when a value is
	 * sent, so it reflects the last dialog opened.
	 */
	boolean isFloatable=false;
	@Override
	@AfterViews
	void initViews() {
		super.initViews();
		setBackTitle2(R.string.device_control_setting_zhileng);
		initBaseView(mSettings);
		
		
	}

	
	/**
	 * Maps the setting opened last to its command code; settings 1, 2, 5, 7, 11 and 12 are marked
	 * as decimal values. An index outside 1 to 14 leaves command at 0.
	 */
	@Override
	void handlePositiveSetting() {

		int command = 0;
		boolean isFloat = false;
		switch (mCurrentSetting) {
		case 1:
			// 设定温度
			command = 3;
			isFloat = true;
			break;
		case 2: // 控制回差
			command = 24;
			isFloat = true;
			break;
		case 3:// 压缩机延时启动时间
			command = 25;
			break;
		case 4: // 超温报警时间
			command = 26;
			break;
		case 5: // 超温偏差
			command = 27;
			isFloat = true;
			break;
		case 6:
			command = 28;
			break;
		case 7: // 库温偏差
			command = 29;
			isFloat = true;
			break;
		case 8: // 选择数位
			command = 30;
			break;
		case 9: // 比例输出关闭时间
			command = 31;
			break;
		case 10: // 比例输出开启时间
			command = 32;
			break;
		case 11: // 配置超温报警上限
			command = 33;
			isFloat = true;
			break;
		case 12: // 配置超温报警下限
			command = 34;
			isFloat = true;
			break;
			
		case 13: // 选择绝对或者比例
			command = 35;
			break;
			
			
		case 14: //配置报警声音
			command = 36;
			
			break;
			
		default:
			break;
		}

		// Decimal settings on a device showing decimals send tenths, e.g. mCurrentSelected 235
		// gives 23.5 and the string "23.5". Locale.US keeps a dot as separator whatever the
		// phone's locale. Any other case sends the raw integer, e.g. "235".
		if (isFloat&&isFloatable) {
			double putvalue = mCurrentSelected * 0.1;
			DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
			sendCommand(command, df.format(putvalue));
		} else {
			sendCommand(command,
					String.valueOf(mCurrentSelected));
			
			
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		try {
			// 设置项的 view id 从 65537 开始依次编号
			LogUtil.d("choose ---------->" + (v.getId() - ID_CONFIG_TST));
			
			// A non-numeric flag makes Integer.valueOf throw NumberFormatException, which the
			// catch below logs.
			isFloatable=(Integer.valueOf(mHardwareTstStatus.shuwei_show_xiaoshu)==1);
			
			// The difference from ID_CONFIG_TST is the 1-based setting index that
			// handlePositiveSetting switches on.
			switch (v.getId() - ID_CONFIG_TST) {

			case 1:// 设定温度
				
				builder = DialogUtils.getCustomDialog(this, mSettings[1-1],
						getTemSeekbarView(isFloatable,-20, 70, mHardwareTstStatus.settemperature),
						mDialogListener);
				break;

			case 2://控制回差
				builder = DialogUtils.getCustomDialog(this, mSettings[2-1],
						getTemSeekbarView(isFloatable,0.5F, 9, mHardwareTstStatus.kongzhihuicha),
						mDialogListener);
				break;
				
			case 3://压缩机延时启动时间
				builder = DialogUtils.getCustomDialog(this, mSettings[3-1],
						getTimeMinSeekbarView(0, 15,
								mHardwareTstStatus.value_yasuoji_delay_on),
						mDialogListener);
				break;
				
				
			case 4://超温报警时间
				builder = DialogUtils.getCustomDialog(this, mSettings[4-1],
						getTimeHourSeekbarView(0, 24,
								mHardwareTstStatus.chaowen_delay_alarm_yibiao),
						mDialogListener);

				break;

			case 5://超温偏差
				
				// The deviation is editable only while the alarm mode is "1"; otherwise builder is
				// cleared, so the hint toast below is shown instead of a dialog.
				if (mHardwareTstStatus.tem_abs_chaowen_alarm.equals("1")) {
					builder = DialogUtils.getCustomDialog(this,
							mSettings[5 - 1],
							getTemSeekbarView(isFloatable,0, 50, mHardwareTstStatus.value_chaowen_delay_alarm),
							mDialogListener);
				} else {
					builder = null;
				}
				break;

			case 6:
				builder = DialogUtils.getCustomDialog(this, mSettings[6-1],
						getTimeMinSeekbarView(0, 120,
								mHardwareTstStatus.chaowen_delay_alarm),
						mDialogListener);

				break;

			case 7://库温偏差
				builder = DialogUtils.getCustomDialog(this, mSettings[7 - 1],
						getTemSeekbarView(isFloatable,-10, 10, mHardwareTstStatus.kuwen_sensor_jiaozheng),
						mDialogListener);

				break;
			
				
			case 8://选择数位
					
				builder = DialogUtils.getSelectDialog(this, mSettings[8 - 1],
						mShuwei, Integer
								.valueOf(mHardwareTstStatus.shuwei_show_xiaoshu),
						mDialogListener);

				break;
				
			case 9://比例输出关闭时间
				builder = DialogUtils.getCustomDialog(this, mSettings[9-1],
						getTimeMinSeekbarView(1, 60,
								mHardwareTstStatus.time_bili_shuchu_off),
						mDialogListener);
				break;
			case 10://比例输出开启时间
				builder = DialogUtils.getCustomDialog(this, mSettings[10-1],
						getTimeMinSeekbarView(0, 60,
								mHardwareTstStatus.time_bili_shuchu_on),
						mDialogListener);
				break;
				
			case 11://配置超温报警上限
				
				// The integer part of the current lower limit becomes the minimum of the
				// upper-limit seekbar, keeping the upper limit at or above it; e.g. "-5.5" is cut
				// to "-5" and the range is -5 to 85.
				int min=	mHardwareTstStatus.value_chaoxiaxian_alram.contains(".")? getNumberIntData(mHardwareTstStatus.value_chaoxiaxian_alram.substring(0,mHardwareTstStatus.value_chaoxiaxian_alram.indexOf("."))):getNumberIntData(mHardwareTstStatus.value_chaoxiaxian_alram);
       
				// Both alarm limits are editable only in mode "0"; otherwise the toast below asks
				// for the other mode.
				if (mHardwareTstStatus.tem_abs_chaowen_alarm.equals("0")) {
					builder = DialogUtils.getCustomDialog(this,
							mSettings[11 - 1],
							getTemSeekbarView(isFloatable,min, 85,
									mHardwareTstStatus.value_chaoshangxian_alarm),
							mDialogListener);
				} else {
					builder = null;
				}
				break;
				
			case 12://配置超温报警下限
				// The integer part of the current upper limit caps the lower-limit seekbar, e.g.
				// "30.0" gives a range of -40 to 30.
				int max=mHardwareTstStatus.value_chaoshangxian_alarm.contains(".")? getNumberIntData(mHardwareTstStatus.value_chaoshangxian_alarm.substring(0,mHardwareTstStatus.value_chaoshangxian_alarm.indexOf("."))):getNumberIntData(mHardwareTstStatus.value_chaoshangxian_alarm);
				
				
				if (mHardwareTstStatus.tem_abs_chaowen_alarm.equals("0")) {
					builder = DialogUtils.getCustomDialog(this,
							mSettings[12 - 1],
							getTemSeekbarView(isFloatable,-40, max,
									mHardwareTstStatus.value_chaoxiaxian_alram),
							mDialogListener);
				} else {
					builder = null;
				}
				break;
				
				
			case 13://选择是绝对还是比例
					
				// The stored mode value is used as the preselected index in mChaowen, so it must
				// be a valid position in that array.
				builder = DialogUtils.getSelectDialog(this, mSettings[13 - 1],
						mChaowen,
						Integer.valueOf(mHardwareTstStatus.tem_abs_chaowen_alarm),
						mDialogListener);

				break;
			
			case 14://选择报警声音
				
				builder = DialogUtils.getSelectDialog(this, mSettings[14 - 1],
						mAlarm,
						Integer.valueOf(mHardwareTstStatus.alarm_music),
						mDialogListener);
		
			
			default:
				break;
			}
		} catch (Exception e) {

			e.printStackTrace();
			LogUtil.e("-------e------>" + e);
		}

		LogUtil.d("choose ---------->show");
		// A null builder means no dialog for this item. mCurrentSetting changes only when a dialog
		// is shown, so the confirm step acts on the setting that was actually opened.
		if (builder != null) {
			LogUtil.d("choose ---------->show");
			builder.create().show();

			mCurrentSetting = v.getId() - ID_CONFIG_TST;

		} else {

			// Experience-mode users get no hint; others are told which alarm mode to select: one
			// message for setting 5, another for settings 11 and 12.
			if (!chicoDevice.mIsExperience) {// 体验者不予提示
				if ((v.getId() - ID_CONFIG_TST == 5)) {//如果是超温偏差
					ToastUtil.showMessage(getApplicationContext(),
							R.string.please_open_xiangdui);
				}else if (v.getId() - ID_CONFIG_TST == 11 || v.getId() - ID_CONFIG_TST == 12) {
					ToastUtil.showMessage(getApplicationContext(),
							R.string.please_open_juedui);
				}
					
			}
		}
	}

}
