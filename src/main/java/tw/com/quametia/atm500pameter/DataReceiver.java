/*
 * Passes any broadcast it receives on to the trend screen held by the application, by calling
 * onRefreshData; if no trend screen is set, it does nothing.
 */
package tw.com.quametia.atm500pameter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication myApplication = ((MyApplication) context.getApplicationContext());
        final TrendActivity trendActivity = myApplication.mTrendActivity;
        if(trendActivity == null)
            return;

        trendActivity.onRefreshData();
    }

}
