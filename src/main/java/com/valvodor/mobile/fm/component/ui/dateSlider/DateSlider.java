/*
 * Abstract time-picking dialog. The base class builds the frame, title and buttons, while a
 * subclass supplies the picker through createSlider and copies its value back through readSlider.
 * On OK, the picked value is written into a private copy of the initial Calendar and passed to the
 * listener, and the dialog closes; Cancel just closes it.
 */
package com.valvodor.mobile.fm.component.ui.dateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.R;

import java.util.Calendar;

/**
 * 选择时间的对话框(布局 dateslider). 子类把选择控件放进主布局, 点确定时把选中的时间交给监听者.
 */
public abstract class DateSlider extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    /**
     * Only the fields readSlider sets change; the rest of the initial date and time are carried
     * through to the listener.
     */
    protected final Calendar time;
    private final OnDateSetListener onDateSetListener;

    public DateSlider(Context context, OnDateSetListener _listener, Calendar _initial_time) {
        super(context, R.style.noTitleDialog);
        onDateSetListener = _listener;
        // Cloned so that picking never changes the caller's Calendar.
        time = (Calendar) _initial_time.clone();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createSlider runs only after the content view exists and reads time, so the subclass's
        // picker starts at the initial value.
        setContentView(R.layout.dateslider);
        ((TextView) findViewById(R.id.dateSlider_dialog_title_tv)).setText(getTitle());
        ((ViewGroup) findViewById(R.id.dateSliderMainLayout)).addView(createSlider());
        findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readSlider(time);
                if (onDateSetListener != null) {
                    // The listener gets this same Calendar on every OK, so a kept reference
                    // changes if OK is pressed again.
                    onDateSetListener.onDateSet(DateSlider.this, time);
                }
                dismiss();
            }
        });
        findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected abstract String getTitle();

    /**
     * 选择控件, 初始为 time.
     */
    protected abstract View createSlider();

    /**
     * 把控件上选中的值写入 _time.
     */
    protected abstract void readSlider(Calendar _time);
}
