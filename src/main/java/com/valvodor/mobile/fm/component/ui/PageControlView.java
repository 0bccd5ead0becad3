/*
 * Draws one dot per page of a ScrollViewGroup, with the current page's dot using the focused
 * drawable. The page count is taken once in bindScrollViewGroup and reused by every later redraw.
 */
package com.valvodor.mobile.fm.component.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvodor.mobile.fm.activity.R;

/**
 * ScrollViewGroup 的页码圆点, 当前页高亮.
 */
public class PageControlView extends LinearLayout {

    private int count;

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindScrollViewGroup(ScrollViewGroup _group) {
        // Pages added to the group later are not counted until this is called again.
        count = _group.getChildCount();
        generatePageControl(_group.getCurrentScreenIndex());
    }

    public void generatePageControl(int _current_index) {
        // Rebuilds all dots on each call; an index outside 0..count-1 leaves no dot focused.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == _current_index ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
            addView(dot);
        }
    }
}
