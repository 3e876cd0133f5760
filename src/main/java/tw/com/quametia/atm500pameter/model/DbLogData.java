/*
 * Pairs a float value with a long timestamp, both set only by the constructor and exposed through
 * getters.
 */
package tw.com.quametia.atm500pameter.model;

public class DbLogData {
    private float mValue;
    private long mTime;

    public DbLogData(float value, long timestamp) {
        mValue = value;
        mTime = timestamp;
    }

    public float getValue() {
        return mValue;
    }

    public long getTime() {
        return mTime;
    }
}
