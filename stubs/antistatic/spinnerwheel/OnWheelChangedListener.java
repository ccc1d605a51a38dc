package antistatic.spinnerwheel;

/**
 * Replacement for the spinner-wheel library's change listener.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
