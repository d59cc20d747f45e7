// Stand-in for NavigationTabStrip (com.gigamole.navigationtabstrip.NavigationTabStrip), which is not
// on Maven Central. A small working tab strip: one equal-width title per entry of the layout's
// android:entries array, the selected one highlighted; a tap selects the tab and tells the listener
// (start, then end of the selection). setTabIndex only moves the selection.
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationTabStrip extends LinearLayout {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private OnTabStripSelectedIndexListener listener;
    private int tabIndex = -1;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] titles = a.getTextArray(0);
        a.recycle();
        if (titles != null) {
            for (CharSequence title : titles) {
                addTab(title.toString());
            }
        }
        setTabIndex(0);
    }

    private void addTab(String title) {
        final int index = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(v -> {
            setTabIndex(index);
            if (listener != null) {
                listener.onStartTabSelected(title, index);
                listener.onEndTabSelected(title, index);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int index) {
        tabIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? Color.WHITE : Color.GRAY);
        }
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }
}
