package tw.com.quametia.atm500pameter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.com.quametia.atm500pameter.model.DbBluetooth;

/**
 * App-wide helpers: files, toasts, the shared main-thread handler, the go-home flag and the
 * device picked in the scan list.
 */
public class Global {
	/**
	 * Set by BluetoothListActivity when a device is tapped.
	 */
	public static DbBluetooth dbBluetooth = null;

	private static boolean goHome = false;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * What scanning, connecting and the export files need at run time. The result comes back to
	 * CommonActivity.onRequestPermissionsResult under request code 200.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	public static void createPath(String path) {
		new File(path).mkdirs();
	}

	/**
	 * The app's own folder for files to share; the FileProvider serves it (xml/provider_paths).
	 */
	public static String getAppSharePathName(Context context) {
		return new File(context.getFilesDir(), "share").getAbsolutePath();
	}

	/**
	 * Safe from any thread: the toast is posted to the main thread.
	 */
	public static void alert(final Context context, final int resId) {
		handlerPost(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public static void setGoHome(boolean value) {
		goHome = value;
	}

	public static boolean isGoHome() {
		return goHome;
	}

	public static void handlerPost(Runnable runnable) {
		handler.post(runnable);
	}

	public static void handlerPostDelay(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void copyFileUsingStream(File source, File dest) throws IOException {
		InputStream is = new FileInputStream(source);
		try {
			OutputStream os = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	public static void requestPermisions(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(PERMISSIONS, 200);
		}
	}

	public static boolean isEmptyString(String string) {
		return TextUtils.isEmpty(string);
	}
}
