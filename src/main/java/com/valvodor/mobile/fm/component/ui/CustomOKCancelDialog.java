/*
 * Abstract confirm dialog: subclasses supply the OK and cancel actions, and callers set the public
 * text fields and then show it. onCreate inflates the layout and routes both buttons to the
 * abstract methods. onStart copies the fields into the views each time the dialog appears.
 */
package com.valvodor.mobile.fm.component.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.R;

/**
 * 确定/取消对话框(布局 custom_dialog). 字段在 show() 之前设置, 为null的保持布局里的默认文字.
 */
public abstract class CustomOKCancelDialog extends Dialog {

    public String msg;
    public String title;
    public String okBtnTxt;
    public String cancelBtnTxt;

    /**
     * Set only through the three-argument constructor; the other constructors keep the cancel
     * button.
     */
    private boolean showCancel = true;

    public CustomOKCancelDialog(Context context) {
        // Uses the noTitleDialog style; the title, when set, is drawn by the layout's own
        // TextView.
        this(context, R.style.noTitleDialog);
    }

    public CustomOKCancelDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * @param _show_cancel 是否显示取消按钮
     */
    public CustomOKCancelDialog(Context context, int theme, boolean _show_cancel) {
        super(context, theme);
        showCancel = _show_cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // The clicks do not dismiss the dialog; btnOKClicked and btnCancelClicked must call
        // dismiss themselves if it should close.
        findViewById(R.id.custom_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnOKClicked();
            }
        });
        findViewById(R.id.custome_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancelClicked();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because onStart runs on every show, changing the fields and showing the dialog again
        // updates the text.
        TextView title_tv = (TextView) findViewById(R.id.textView1);
        title_tv.setVisibility(title == null ? View.GONE : View.VISIBLE);
        // A null title hides the view. msg on the next line is written even when null, which
        // clears it, while the button texts below keep the layout's wording when their fields are
        // null.
        title_tv.setText(title);
        ((TextView) findViewById(R.id.custom_dialog_msg_tv)).setText(msg);
        Button ok_btn = (Button) findViewById(R.id.custom_dialog_ok_btn);
        Button cancel_btn = (Button) findViewById(R.id.custome_dialog_cancel_btn);
        if (okBtnTxt != null) {
            ok_btn.setText(okBtnTxt);
        }
        if (cancelBtnTxt != null) {
            cancel_btn.setText(cancelBtnTxt);
        }
        cancel_btn.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public abstract void btnOKClicked();

    public abstract void btnCancelClicked();
}
