package com.alvovan.gui;

/**
 * Told by a RangeSeekBar what the user does with it. Values are positions on the bar from 0 to 1.
 * A touch reports onPointerDown, then, when the finger is lifted, the value of the thumb it moved
 * and onPointerUp.
 */
public interface RangeSeekBarChangeListener {
    /**
     * The current position thumb was moved to value, or the bar was tapped there.
     */
    void onCurrentValueChanged(double value);

    /**
     * The touch went down on the current position thumb, which is at value.
     */
    void onCurrentThumbPressed(double value);

    /**
     * The start thumb was moved to value.
     */
    void onMinValueChanged(double value);

    /**
     * The end thumb was moved to value.
     */
    void onMaxValueChanged(double value);

    /**
     * A touch went down on the bar at value.
     */
    void onPointerDown(double value);

    /**
     * The touch was lifted at value.
     */
    void onPointerUp(double value);

    /**
     * The range changed; called after onMinValueChanged or onMaxValueChanged.
     */
    void onRangeUpdated();
}
