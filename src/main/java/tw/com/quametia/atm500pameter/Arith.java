package tw.com.quametia.atm500pameter;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for the unit conversions.
 */
public class Arith {
	/**
	 * Multiplies through the decimal forms of both numbers, so 1500 * 0.001 gives 1.5 exactly.
	 */
	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}
}
