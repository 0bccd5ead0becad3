/*
 * Picks an hour and minute with a 24-hour TimePicker; other Calendar fields, such as the date and
 * seconds, come unchanged from the initial time.
 */
package com.valvodor.mobile.fm.component.ui.dateSlider;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 选择时和分的 DateSlider.
 */
public class TimeSlider extends DateSlider {

    /**
     * Created in createSlider, so readSlider works only after the dialog's onCreate.
     */
    private TimePicker picker;

    public TimeSlider(Context context, OnDateSetListener _listener, Calendar _initial_time) {
        super(context, _listener, _initial_time);
    }

    @Override
    protected String getTitle() {
        return "设置启动时间";
    }

    @Override
    protected View createSlider() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        return picker;
    }

    @Override
    protected void readSlider(Calendar _time) {
        // HOUR_OF_DAY, not HOUR, matches the picker's 0 to 23 range.
        _time.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        _time.set(Calendar.MINUTE, picker.getCurrentMinute());
    }
}
