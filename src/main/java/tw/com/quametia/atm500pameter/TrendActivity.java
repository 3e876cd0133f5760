/*
 * Shows a line chart of the saved meter's logged readings, converted to the unit stored in
 * UserConfig. While resumed, the screen registers itself in MyApplication so that onRefreshData
 * can be called from outside. Each refresh reloads the log on the UI thread and hands it to
 * TrendView, which converts the readings, clamps them and plots them against time.
 */
package tw.com.quametia.atm500pameter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tw.com.quametia.atm500pameter.database.LogList;
import tw.com.quametia.atm500pameter.database.UserConfig;
import tw.com.quametia.atm500pameter.model.DbLogData;

/**
 * Draws the logged readings of the device in use over time, in the current unit.
 */
public class TrendActivity extends CommonActivity {
	private TrendView trendView;
	private int model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend);
		initTitleView();
		setTitleProgressBarVisible(false);
		setTitle(R.string.trend);
		// The model selects the range that Unit gives for min and max; without the extra it is 0.
		model = getIntent().getIntExtra("MODEL", 0);
		trendView = new TrendView(this);
		((ViewGroup) findViewById(R.id.trendLayout)).addView(trendView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication) getApplication()).mTrendActivity = this;
		onRefreshData();
	}

	@Override
	protected void onPause() {
		MyApplication application = (MyApplication) getApplication();
		// The slot is cleared only while it still points here, so a trend screen resumed in the
		// meantime keeps its registration.
		if (application.mTrendActivity == this) {
			application.mTrendActivity = null;
		}
		super.onPause();
	}

	/**
	 * Reads the latest logged readings again and redraws; callable from any thread.
	 */
	public void onRefreshData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String unit = UserConfig.getUnit(context);
				List<DbLogData> logs = LogList.getLog(context, UserConfig.getBleMacAddress(context));
				trendView.setData(logs, unit, model);
			}
		});
	}

	static class TrendView extends View {
		/**
		 * The left edge sits three margins (120 px) in, which leaves room for the min and max
		 * labels drawn at x 4.
		 */
		private static final int MARGIN = 40;
		private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String unit = "";
		float min, max;
		/**
		 * Each reading in the unit, kept within min and max, and its time.
		 */
		float[] values = new float[0];
		long[] times = new long[0];

		TrendView(Context context) {
			super(context);
			linePaint.setColor(Color.rgb(21, 101, 192));
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(4);
			axisPaint.setColor(Color.DKGRAY);
			axisPaint.setTextSize(28);
		}

		/**
		 * A reading that Unit.getValue gives as an error is drawn at the bound on its side.
		 */
		void setData(List<DbLogData> logs, String unit, int model) {
			this.unit = unit;
			min = Unit.getMin(unit, model);
			max = Unit.getMax(unit, model);
			values = new float[logs.size()];
			times = new long[logs.size()];
			for (int i = 0; i < logs.size(); i++) {
				float pa = logs.get(i).getValue();
				float value;
				try {
					// A result that does not parse goes to max for positive pressure and to min
					// otherwise; for example, 60000 Pa in kPa on model 1 gives "ERROR" and is
					// drawn at max.
					value = Float.parseFloat(Unit.getValue(unit, model, pa, 0));
				} catch (NumberFormatException e) {
					value = pa > 0 ? max : min;
				}
				values[i] = Math.max(min, Math.min(max, value));
				times[i] = logs.get(i).getTime();
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float left = MARGIN * 3, top = MARGIN, right = getWidth() - MARGIN, bottom = getHeight() - MARGIN;
			canvas.drawLine(left, top, left, bottom, axisPaint);
			canvas.drawLine(left, bottom, right, bottom, axisPaint);
			canvas.drawText(String.valueOf(max), 4, top + 10, axisPaint);
			canvas.drawText(String.valueOf(min), 4, bottom, axisPaint);
			canvas.drawText(unit, left + 8, top + 10, axisPaint);
			// An empty log draws only the axes; with max <= min the y formula below would divide
			// by zero or turn the chart upside down.
			if (values.length == 0 || max <= min) {
				return;
			}
			// The span is at least 1 ms, so a single reading, or readings sharing one time, stays
			// finite. Times 0, 1000 and 61000 put x at 0, about 1.6% and 100% of the width, which
			// relies on the log being oldest first.
			long span = Math.max(1, times[times.length - 1] - times[0]);
			Path path = new Path();
			for (int i = 0; i < values.length; i++) {
				float x = left + (right - left) * (times[i] - times[0]) / span;
				// Value maps linearly to height: with min 0 and max 10, a value of 5 lands halfway
				// between bottom and top.
				float y = bottom - (bottom - top) * (values[i] - min) / (max - min);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			canvas.drawPath(path, linePaint);
		}
	}
}
