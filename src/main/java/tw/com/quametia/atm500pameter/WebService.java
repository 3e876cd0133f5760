package tw.com.quametia.atm500pameter;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls to the app's web service. Each call blocks, so callers run it on a worker thread.
 */
public class WebService {
	private static final int TIMEOUT_MS = 5000;

	/**
	 * Posts the message as plain text to the debug service (R.string.debug_service_url). A
	 * service that can't be reached is logged and otherwise ignored.
	 */
	public static void debug(Context context, String message) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(context.getString(R.string.debug_service_url));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream os = connection.getOutputStream();
			os.write(String.valueOf(message).getBytes("UTF-8"));
			os.close();
			connection.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
