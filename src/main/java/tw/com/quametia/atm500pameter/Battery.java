package tw.com.quametia.atm500pameter;

/**
 * Picks the battery icon for the level the meter reports (0 empty to 3 full).
 */
public class Battery {
	public static int updateBatteryIcon(int level) {
		if (level <= 0) {
			return R.drawable.battery_0;
		} else if (level == 1) {
			return R.drawable.battery_1;
		} else if (level == 2) {
			return R.drawable.battery_2;
		}
		return R.drawable.battery_3;
	}
}
