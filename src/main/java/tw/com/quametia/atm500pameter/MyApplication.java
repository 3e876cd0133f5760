package tw.com.quametia.atm500pameter;

import android.app.Application;

public class MyApplication extends Application {
	/**
	 * The trend screen while it is shown, else null; DataReceiver refreshes it.
	 */
	public TrendActivity mTrendActivity = null;
}
