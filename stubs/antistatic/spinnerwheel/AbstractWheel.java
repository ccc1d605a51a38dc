package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

/**
 * Replacement for the spinner-wheel library, which no registry serves: a number wheel over the
 * platform's NumberPicker, whose items come from a NumericWheelAdapter.
 */
public class AbstractWheel extends NumberPicker {

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(adapter.getItemsCount() - 1);
        String[] labels = new String[adapter.getItemsCount()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = adapter.getItemText(i);
        setDisplayedValues(labels);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    /**
     * The platform wheel always shows three rows.
     */
    public void setVisibleItems(int count) {
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onChanged(AbstractWheel.this, oldVal, newVal);
            }
        });
    }
}
