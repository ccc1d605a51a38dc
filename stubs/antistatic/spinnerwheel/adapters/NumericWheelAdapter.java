package antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * Replacement for the spinner-wheel library's adapter of the whole numbers from min to max.
 */
public class NumericWheelAdapter {
    private final int mMin, mMax;

    public NumericWheelAdapter(Context context, int min, int max) {
        mMin = min;
        mMax = max;
    }

    /**
     * The platform wheel keeps its own text size.
     */
    public void setTextSize(int size) {
    }

    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    public String getItemText(int index) {
        return String.valueOf(mMin + index);
    }
}
