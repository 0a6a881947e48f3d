// Stand-in for MagicIndicator's CommonNavigator: a row of tabs from a CommonNavigatorAdapter (equal
// widths in adjust mode, else scrolling) that marks the selected page's tab and scrolls it into view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Draws no indicator line, and the adapter has no getIndicator, unlike MagicIndicator's
 * CommonNavigator.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private final HorizontalScrollView scroller;
    private final LinearLayout tabs;
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        scroller = new HorizontalScrollView(context);
        scroller.setFillViewport(true);
        scroller.setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        scroller.addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Tabs are built here, once, and the adapter sends no change notice, so a new count shows only
     * after another setAdapter; MagicIndicator builds tabs on attach and rebuilds them on
     * notifyDataSetChanged.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = (View) adapter.getTitleView(getContext(), i);
            tabs.addView(tab, adjustMode ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        onPageSelected(selected);
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    /** Set before setAdapter. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // tabs switch on selection only
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        int count = tabs.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView tab = (IPagerTitleView) tabs.getChildAt(i);
            if (i == position) tab.onSelected(i, count);
            else tab.onDeselected(i, count);
        }
        if (position < count) {
            View tab = tabs.getChildAt(position);
            scroller.smoothScrollTo(tab.getLeft() - (scroller.getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing follows the drag state
    }
}
