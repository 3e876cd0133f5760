/*
 * Main screen of a Bluetooth LE meter app. It shows each reading from the connected device in the
 * unit the user picked, and logs readings at a user-chosen interval. It can export the logged
 * readings to an .xls workbook, which is saved or shared. The connection flow is driven by
 * MyHandler message codes: returning from BluetoothListActivity sends 0 to connect, connect and
 * disconnect callbacks send 4 and 5 to update the status line, and a disconnect schedules a new
 * connect after 5 seconds. Exports run on worker threads and clear the log table once written.
 * mCurrentUnit and deviceModel are shared by display, export and file naming.
 */
package tw.com.quametia.atm500pameter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Cell;
import jxl.CellView;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import tw.com.quametia.atm500pameter.database.LogList;
import tw.com.quametia.atm500pameter.database.MainDB;
import tw.com.quametia.atm500pameter.database.UserConfig;

public class MainActivity extends BleCommonActivity implements OnClickListener {
	private ImageView mBatteryImageView;
	private TextView mValueTextView, mUnitTextView, mUpdateIntervalTextView;
	/**
	 * Time of the last logged reading; together with mUpdateInterval it decides whether a reading
	 * is logged.
	 */
	private long mLastUpdateTime;
	private Intent mIntent = new Intent("tw.com.quametia.Atm500PAMeter.USER_ACTION");
	/**
	 * Stored by UserConfig in seconds but held here in milliseconds; onCreate and the interval
	 * dialog both multiply by 1000.
	 */
	private int mUpdateInterval;
	private String mCurrentUnit;
	/**
	 * Request codes that let onActivityResult tell the directory chooser result apart from the
	 * scan list result.
	 */
	private static final int REQUEST_DIRECTORY = 0;
	private static final int REQUEST_BLESCAN = 1;
	private TextView connectStatusTextView;
	private MyHandler uiHandler;
	/**
	 * When true, showScanBLE drops the current connection first. The trend button clears it; the
	 * scan button and the first resume set it.
	 */
	private boolean allowDisconnectBLE = true;
	/**
	 * Makes onResume open the scan list only on the first resume.
	 */
	private boolean firstShowScanBLE = true;
	/**
	 * Second gate in updateData that allows at most one log entry per 1000 ms, whatever the
	 * interval is.
	 */
	private long previousTime = 0;
	/**
	 * Model reported by the last reading; 0 until the first reading arrives. It is passed to
	 * TrendActivity and used to convert exported values.
	 */
	private int deviceModel = 0;

	@Override
	protected void sendEmptyMessage(int what) {
		super.sendEmptyMessage(what);
		uiHandler.sendEmptyMessage(what);
	}

	@Override
	protected void onBleDataReceived(byte[] value) {
		super.onBleDataReceived(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the screen on while live readings are shown.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Creates the app share directory that shareLog copies into on Android N and later.
		Global.createPath(Global.getAppSharePathName(context));

		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Without a Bluetooth service or adapter the screen cannot work. The return stops setup on
		// an activity that is already finishing.
		if (manager == null) {
			Global.alert(context, R.string.only_support_ble_device);

			finish();
			return;
		}

		BluetoothAdapter mBluetoothAdapter = manager.getAdapter();
		if (mBluetoothAdapter == null) {
			Global.alert(context, R.string.only_support_ble_device);
			finish();
			return;
		}
		// enable() asks the adapter to switch on without prompting the user and returns before the
		// radio is ready.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		// If initBLE fails, the activity finishes here, before uiHandler is created.
		if (!initBLE()) {
			finish();
			return;
		}

		findViews();
		setListeners();
		// The interval is shown in seconds and then converted to milliseconds for the comparisons
		// in updateData.
		mUpdateInterval = UserConfig.getUpdateInterval(context);
		mUpdateIntervalTextView.setText("Update interval: " + mUpdateInterval);
		mUpdateInterval *= 1000;
		mCurrentUnit = UserConfig.getUnit(MainActivity.this);
		mUnitTextView.setText(mCurrentUnit);
		uiHandler = new MyHandler(this);

		initTitleView();
		enableBackBotton(false);
		enableExportBotton(true);
		setTitleProgressBarVisible(false);
		setTitle(R.string.app_name);
		// The title bar's right button reopens the scan list with autoConnect on. showScanBLE
		// inverts its first argument, so passing true here sends HIDE_BACK_BUTTON false and the
		// list shows its back button.
		ImageButton rightButton = (ImageButton) titleView.findViewById(R.id.rightButtonImageButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				allowDisconnectBLE = true;
				showScanBLE(true, true);
			}
		});
		// Status 0 falls through to the default branch and shows the disconnected text.
		setBleConnectStatus(0);
		// Logs left from earlier runs are cleared at startup.
		LogList.deleteAllLogs(context);
		// The debug call runs on its own thread because network work must stay off the main
		// thread.
		if (Global.isNetworkAvailable(context)) {
			new Thread() {
				@Override
				public void run() {
					WebService.debug(context, "start!!!");
				}
			}.start();
		}
	}

	private void findViews() {
		mBatteryImageView = (ImageView) findViewById(R.id.batteryImageView);
		mValueTextView = (TextView) findViewById(R.id.valueTextView);
		mUnitTextView = (TextView) findViewById(R.id.unitTextView);
		mUpdateIntervalTextView = (TextView) findViewById(R.id.updateInterval);
		connectStatusTextView = (TextView) findViewById(R.id.connectStatusTextView);
	}

	private void setListeners() {
		findViewById(R.id.barButton).setOnClickListener(this);
		findViewById(R.id.ozin2Button).setOnClickListener(this);
		findViewById(R.id.psiButton).setOnClickListener(this);
		findViewById(R.id.inhgButton).setOnClickListener(this);
		findViewById(R.id.mbarButton).setOnClickListener(this);
		findViewById(R.id.mmhgButton).setOnClickListener(this);
		findViewById(R.id.kpaButton).setOnClickListener(this);
		findViewById(R.id.kgcm2Button).setOnClickListener(this);
		findViewById(R.id.inh20Button).setOnClickListener(this);
		findViewById(R.id.fth2oButton).setOnClickListener(this);
		findViewById(R.id.cmh2oButton).setOnClickListener(this);
		findViewById(R.id.trendButton).setOnClickListener(this);
		mUpdateIntervalTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each unit button stores a unit key; the inh20Button maps to "inh2o". The trend button
		// keeps the connection open (allowDisconnectBLE false) and passes deviceModel as MODEL.
		switch (v.getId()) {
			case R.id.barButton:
				changeUnit("bar");
				break;
			case R.id.ozin2Button:
				changeUnit("ozin2");
				break;
			case R.id.psiButton:
				changeUnit("psi");
				break;
			case R.id.inhgButton:
				changeUnit("inhg");
				break;
			case R.id.mbarButton:
				changeUnit("mbar");
				break;
			case R.id.mmhgButton:
				changeUnit("mmhg");
				break;
			case R.id.kpaButton:
				changeUnit("kpa");
				break;
			case R.id.kgcm2Button:
				changeUnit("kgcm2");
				break;
			case R.id.inh20Button:
				changeUnit("inh2o");
				break;
			case R.id.fth2oButton:
				changeUnit("fth2o");
				break;
			case R.id.cmh2oButton:
				changeUnit("cmh2o");
				break;
			case R.id.updateInterval:
				showUpdateIntervalDialog();
				break;
			case R.id.trendButton:
				allowDisconnectBLE = false;
				Intent it = new Intent(context, TrendActivity.class);
				it.putExtra("MODEL", deviceModel);
				Global.startActivity(MainActivity.this, it);
				break;
		}
	}

	/**
	 * The label is refreshed from UserConfig rather than from the argument, so it shows what was
	 * actually stored. The value text changes unit only on the next reading.
	 */
	private void changeUnit(String unit) {
		UserConfig.setUnit(MainActivity.this, unit);
		mCurrentUnit = UserConfig.getUnit(MainActivity.this);
		mUnitTextView.setText(mCurrentUnit);
	}

	@Override
	protected void onResume() {
		// Old logs are purged on every resume. Only the first resume opens the scan list, with
		// autoConnect on and its back button hidden.
		LogList.deleteOldLogs(getApplicationContext());
		if (firstShowScanBLE) {
			firstShowScanBLE = false;
			allowDisconnectBLE = true;
			showScanBLE(false, true);
		}
		super.onResume();
		Global.setGoHome(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// uiHandler is still null when onCreate finished early, so the cleanup is wrapped in
		// try/catch.
		disconnect();
		try {
			uiHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void connect() {
		super.connect();
	}

	@Override
	protected void disconnect() {
		super.disconnect();
	}

	private void showScanBLE(boolean hideBackButton, boolean autoConnect) {
		// The queued message 1 sets the status text and disconnects again on the handler;
		// disconnect() also runs immediately here.
		if (allowDisconnectBLE) {
			uiHandler.sendEmptyMessage(1);
			disconnect();
		}
		Intent intent = new Intent(context, BluetoothListActivity.class);
		// The extra is the inverse of the argument: false gives HIDE_BACK_BUTTON true.
		intent.putExtra("HIDE_BACK_BUTTON", !hideBackButton);
		intent.putExtra("AUTO_CONNECT_BLE", autoConnect);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Any result from this request makes onActivityResult send message 0, which starts a
		// connection.
		startActivityForResult(intent, REQUEST_BLESCAN);
	}

	@Override
	protected void updateData(final float value, final int model, final int battery, final String macAddress,
			final int ipaError) {
		// Each reading updates the battery icon and the value text, and sets deviceModel. Logging
		// and the broadcast are gated by time.
		Global.handlerPost(new Runnable() {
			@Override
			public void run() {
				int batteryImageResId = Battery.updateBatteryIcon(battery);
				mBatteryImageView.setImageResource(batteryImageResId);
				deviceModel = model;
				String text = "";
				// Both branches make the same call; a model other than 1 or 2 shows an empty
				// value.
				if (model == 1) {
					text = Unit.getValue(mCurrentUnit, model, value, ipaError);
				} else if (model == 2) {
					text = Unit.getValue(mCurrentUnit, model, value, ipaError);
				}
				mValueTextView.setText(text);
				long now = System.currentTimeMillis();
				// Example with a 5 s interval: a reading at t=0 is logged, one at 3000 ms is shown
				// only, and one at 5000 ms is logged. With a 0 s interval, the 1000 ms check below
				// still limits logging to once per second.
				if ((now - mLastUpdateTime >= mUpdateInterval)) {
					long t = System.currentTimeMillis();
					if (t - previousTime < 1000)
						return;
					previousTime = t;
					// The custom USER_ACTION broadcast is sent once per logged reading, just
					// before the log row is written.
					sendBroadcast(mIntent);
					LogList.setLog(context, value, macAddress, System.currentTimeMillis());
					mLastUpdateTime = now;
				}
			}
		});
	}

	@Override
	protected void exportButtonOnClick(Context context) {
		showDialog();
	}

	/**
	 * Sets each column's width from its longest trimmed, non-empty cell, capped at 255 characters.
	 * jxl measures width in 1/256 of a character, so a 19-character timestamp gives 19*256+100 =
	 * 4964. A column with only empty cells keeps its width (maxLength stays -1).
	 */
	private void sheetAutoFitColumns(WritableSheet sheet) {
		for (int i = 0; i < sheet.getColumns(); i++) {
			int maxLength = -1;
			Cell[] cells = sheet.getColumn(i);
			if (cells.length == 0) {
				continue;
			}
			for (int j = 0; j < cells.length; j++) {
				if (cells[j].getContents().length() > maxLength) {
					String title = cells[j].getContents();
					if (title != null && !title.isEmpty()) {
						maxLength = title.trim().length();
					}
				}
			}

			if (maxLength != -1) {
				if (maxLength > 255) {
					maxLength = 255;
				}
				CellView cellView = sheet.getColumnView(i);
				cellView.setSize(maxLength * 256 + 100);
				sheet.setColumnView(i, cellView);
			}
		}
	}

	/**
	 * Runs on worker threads. It writes a header in row 0 and one row per log entry from row 1,
	 * using cursor column 1 as the value and column 3 as epoch milliseconds. Any exception reaches
	 * the caller's catch block, which reports the failure.
	 */
	private void exportToExcel(String dest, boolean isExportFromShareNavigationItemSelected) throws Exception {
		WritableWorkbook workbook = Workbook.createWorkbook(new File(dest));
		// The sheet is named after the current unit.
		WritableSheet sheet = workbook.createSheet(mCurrentUnit, 0);
		Label time = new Label(0, 0, context.getString(R.string.export_item1));
		sheet.addCell(time);
		Label value = new Label(1, 0, context.getString(R.string.export_item2));
		sheet.addCell(value);
		Cursor cursor = MainDB.geLogListPrimaryKeyList_Cursor(context, 0);
		if (cursor != null) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 1; cursor.moveToNext(); i++) {
				String value_str = cursor.getString(1);
				long t = cursor.getLong(3);
				String time_str = f.format(new Date(t));
				// Stored values are converted to the current unit with deviceModel and an error
				// code of 0. A value that is not numeric makes parseFloat throw, and the whole
				// export fails.
				value_str = Unit.getValue(mCurrentUnit, deviceModel, Float.parseFloat(value_str), 0);
				time = new Label(0, i, time_str);
				sheet.addCell(time);
				value = new Label(1, i, value_str);
				sheet.addCell(value);
			}
		}
		sheetAutoFitColumns(sheet);
		cursor.close();
		workbook.write();
		workbook.close();
		// Logs are cleared only after the workbook is written, so a failed write keeps them.
		LogList.deleteAllLogs(context);
		dismissWaitAlertView();
		// Sharing starts an activity directly from this worker thread. The plain-save path shows
		// its toast through runOnUiThread.
		if (isExportFromShareNavigationItemSelected) {
			shareLog(dest);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "Export Success", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void deviceConnected() {
		super.deviceConnected();
		// Code 4 marks the link as connected, closes the wait view and stops the auto-connect
		// timer.
		sendEmptyMessage(4);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.connected, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void deviceDisconnected() {
		super.deviceDisconnected();
		// Code 5 re-initialises BLE and schedules a reconnect 5 seconds later.
		sendEmptyMessage(5);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Offers the export choices. The item text is compared with the literal "Share", so every
	 * other entry leads to the directory confirmation dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		final String[] items = getResources().getStringArray(R.array.export_array);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, items);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String itemString = arrayAdapter.getItem(which);
				if (TextUtils.equals(itemString, "Share")) {
					d.dismiss();
					showWaitAlertView(R.string.export_processing);
					new Thread() {
						@Override
						public void run() {
							try {
								String path = UserConfig.getExportPath(context);
								// An empty stored path means none was chosen yet, so the public
								// Downloads directory is used.
								if (TextUtils.equals(path, "")) {
									path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
											.getAbsolutePath();
								}
								// getFileName starts with "/", so it can be appended directly to a
								// directory path.
								String fileId = path + getFileName();
								exportToExcel(fileId, true);
								LogList.deleteAllLogs(context);
							} catch (Exception e) {
								// The error message is sent from its own thread so the reporting
								// does not block the export thread.
								final String msg = e.getMessage();
								new Thread(new Runnable() {
									public void run() {
										WebService.debug(context, msg);
									}
								}).start();
								Global.alert(context, R.string.export_failed);
								e.printStackTrace();
							}
						};
					}.start();
				} else {
					d.dismiss();
					showChooseDirectoryDialog();
				}
			}
		});
		builder.show();
	}

	/**
	 * Each entry of update_interval_array must parse as an integer of seconds, or parseInt throws.
	 * The new value takes effect from the next reading.
	 */
	private void showUpdateIntervalDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name) + "(second)");
		final String[] items = getResources().getStringArray(R.array.update_interval_array);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, items);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String itemString = arrayAdapter.getItem(which);
				int interval = Integer.parseInt(itemString);
				UserConfig.setUpdateInterval(context, interval);
				mUpdateIntervalTextView.setText("Update interval: " + interval);
				mUpdateInterval = interval * 1000;
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * OK exports to the stored path, or to Downloads if none is stored. "Other" opens the
	 * directory chooser, and its result arrives in onActivityResult under REQUEST_DIRECTORY.
	 */
	private void showChooseDirectoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		String path = UserConfig.getExportPath(context);
		if (TextUtils.equals(path, "")) {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		}
		builder.setMessage(getResources().getString(R.string.export_prompt1) + " " + path + "?");
		final String filePath = path;
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showWaitAlertView(R.string.export_processing);
				new Thread() {
					@Override
					public void run() {
						try {
							String fileId = filePath + getFileName();
							exportToExcel(fileId, false);
							LogList.deleteAllLogs(context);
						} catch (Exception e) {
							final String msg = e.getMessage();
							new Thread(new Runnable() {
								public void run() {
									WebService.debug(context, msg);
								}
							}).start();
							Global.alert(context, R.string.export_failed);
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		builder.setNegativeButton(R.string.other, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
				// Initiate DirectoryChooserActivity
				Intent chooserIntent = new Intent(MainActivity.this, DirectoryChooserActivity.class);
				// The chooser lets the user name and create a new directory, with no default name.
				final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("")
						.allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();
				chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
				// REQUEST_DIRECTORY is a constant integer to identify the
				// request, e.g. 0
				startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
			}
		});
		builder.show();
	}

	private void shareLog2(String dest) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("application/excel");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + dest));
		startActivity(Intent.createChooser(share, getString(R.string.export_share_file)));
	}

	/**
	 * Shares the workbook as an Excel attachment through the system chooser.
	 */
	private void shareLog(String dest) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/excel");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Example: ".../Download/Name_psi_0003.xls" splits to the last segment
			// "Name_psi_0003.xls".
			String[] paths = dest.split(File.separator);
			String filename = paths[paths.length - 1];
			String dest2 = Global.getAppSharePathName(context) + File.separator + filename;
			try {
				Global.copyFileUsingStream(new File(dest), new File(dest2));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
					new File(dest2));
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + dest));
		}
		startActivity(Intent.createChooser(shareIntent, getString(R.string.export_share_file)));
	}

	/**
	 * Increments the per-unit counter on every call, even if the export later fails, and pads it
	 * to four digits. A count of 7 in psi gives "/<app name>_psi_0007.xls".
	 */
	private String getFileName() {
		UserConfig.incUnitCount(context, mCurrentUnit);
		String id = String.format("%04d", UserConfig.getUnitCount(context, mCurrentUnit));
		return "/" + getString(R.string.app_name) + "_" + mCurrentUnit + "_" + id + ".xls";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chosen directory is saved as the new default export path before exporting.
		if (requestCode == REQUEST_DIRECTORY) {
			Log.i("MainActivity", String.format("Return from DirChooser with result %d", resultCode));
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
				final String filePath = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
				showWaitAlertView(R.string.export_processing);
				new Thread() {
					@Override
					public void run() {
						try {
							UserConfig.setExportPath(context, filePath);
							String fileId = filePath + getFileName();
							exportToExcel(fileId, false);
						} catch (Exception e1) {
							final String msg = e1.getMessage();
							new Thread(new Runnable() {
								public void run() {
									WebService.debug(context, msg);
								}
							}).start();
							Global.alert(context, R.string.export_failed);
							e1.printStackTrace();
						}
					}
				}.start();
			} else {
				Log.e("MainActivity", "nothing selected");
			}
		} else if (requestCode == REQUEST_BLESCAN) {
			// Whatever the scan list returns, message 0 starts a connection attempt.
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 1 shows connecting, 2 shows connected, and 3 or any other value shows disconnected.
	 */
	private void setBleConnectStatus(int status) {
		if (status == 1) {
			connectStatusTextView.setText(R.string.ble_connecting);
		} else if (status == 2) {
			connectStatusTextView.setText(R.string.ble_connected);
		} else if (status == 3) {
			connectStatusTextView.setText(R.string.ble_disconnected);
		} else {
			connectStatusTextView.setText(R.string.ble_disconnected);
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive;
	 * messages are ignored once it is gone. Codes: 0 connect, 1 disconnect, 2 request Bluetooth
	 * enable, 3 connecting, 4 connected, 5 disconnected.
	 */
	static class MyHandler extends Handler {
		private WeakReference<MainActivity> mOuter;

		public MyHandler(MainActivity main) {
			mOuter = new WeakReference<MainActivity>(main);
		}

		@Override
		public void handleMessage(Message msg) {
			final MainActivity main = mOuter.get();
			if (main != null) {
				switch (msg.what) {
					case 0:
						// Waits 500 ms before connecting.
						Global.sleep(500);
						main.connect();
						main.setBleConnectStatus(1);
						break;
					case 1:
						main.disconnect();
						main.setBleConnectStatus(3);
						break;
					case 2:
						Intent it = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						main.startActivityForResult(it, IBtCore.REQUEST_ENABLE_BT);
						break;
					case 3:
						main.setBleConnectStatus(1);
						break;
					case 4:
						main.setBleConnectStatus(2);
						main.isBleConnected = true;
						main.dismissWaitAlertView();
						main.cancelAutoConnectTimer();
						break;
					case 5:
						main.setBleConnectStatus(3);
						// After re-initialising, a delayed message 0 reconnects in 5 seconds. Each
						// later disconnect schedules another attempt.
						main.initBLE();
						Global.handlerPostDelay(new Runnable() {
							@Override
							public void run() {
								sendEmptyMessage(0);
							}
						}, 5000);
						break;
				}
			}
		}

	}

	@Override
	protected boolean amIhome() {
		return true;
	}

}
