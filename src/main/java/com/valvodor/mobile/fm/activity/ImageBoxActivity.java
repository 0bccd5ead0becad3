/*
 * Shows a music card, given as HTML, over a background layout, with the text placed by hand for
 * each screen size. launch stores the type and the card in static fields before starting the
 * activity, and myCreate and myInit read them. Only type "1" builds any view, and myInit relies on
 * myCreate having set msgTv.
 */
package com.valvodor.mobile.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.base.BaseActivity;

public class ImageBoxActivity extends BaseActivity {
    /**
     * These fields are static, so their values outlive the activity and each launch overwrites
     * them.
     */
    private static String musicCard;
    private static String type;

    protected Intent intent;
    protected TextView msgTv;

    @Override
    protected void myCreate() {
        if ("1".equals(type)) {
            setContentView(R.layout.music_card_tb);
            msgTv = (TextView) findViewById(R.id.image_box_msg);
            // fromHtml renders the card's markup as styled text.
            msgTv.setText(Html.fromHtml(musicCard));
        }
    }

    @Override
    protected void myInit() {
        // position the card text for each known screen size
        if ("1".equals(type)) {
            // Offsets are scaled by FmApp.metricsDensity and truncated by the int cast; for
            // example, 480x800 at density 1.5 gives a left padding of 52 (from 52.5) and a top
            // padding of 232 (from 232.5). A case is chosen only on an exact match of both width
            // and height.
            if (FmApp.metrics.widthPixels == 480 && FmApp.metrics.heightPixels == 800) {
                msgTv.setPadding((int) (35 * FmApp.metricsDensity), (int) (155 * FmApp.metricsDensity), 0, 0);
            } else if (FmApp.metrics.widthPixels == 480 && FmApp.metrics.heightPixels == 854) {
                msgTv.setPadding((int) (32 * FmApp.metricsDensity), (int) (168 * FmApp.metricsDensity), 0, 0);
            } else if (FmApp.metrics.widthPixels == 320 && FmApp.metrics.heightPixels == 480) {
                msgTv.setPadding((int) (32 * FmApp.metricsDensity), (int) (127 * FmApp.metricsDensity), 0, 0);
            } else if (FmApp.metrics.widthPixels == 240 && FmApp.metrics.heightPixels == 320) {
                msgTv.setPadding((int) (40 * FmApp.metricsDensity), (int) (110 * FmApp.metricsDensity), 0, 0);
                // setTextSize with a single argument uses scaled pixels (sp).
                msgTv.setTextSize(12);
            } else if (FmApp.metrics.widthPixels == 240 && FmApp.metrics.heightPixels == 400) {
                msgTv.setPadding((int) (40 * FmApp.metricsDensity), (int) (160 * FmApp.metricsDensity), 0, 0);
                msgTv.setTextSize(13);
            } else if (FmApp.metrics.widthPixels == 240 && FmApp.metrics.heightPixels == 432) {
                msgTv.setPadding((int) (40 * FmApp.metricsDensity), (int) (180 * FmApp.metricsDensity), 0, 0);
                msgTv.setTextSize(12);
            } else if (FmApp.metrics.widthPixels == 800 && FmApp.metrics.heightPixels == 1280) {
                msgTv.setPadding((int) (43 * FmApp.metricsDensity), (int) (169 * FmApp.metricsDensity), 0, 0);
                msgTv.setTextSize(15);
            } else {
                msgTv.setPadding((int) (40 * FmApp.metricsDensity), (int) (180 * FmApp.metricsDensity), 0, 0);
                msgTv.setTextSize(12);
            }
        }
    }

    public static void launch(Context _c,String _type, String _card) {
        type = _type;
        musicCard = _card;
        Intent intent = new Intent(_c, ImageBoxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _c.startActivity(intent);
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.music_card_root);
    }

    @Override
    public void back(View _v) {
        finish();
    }
}
