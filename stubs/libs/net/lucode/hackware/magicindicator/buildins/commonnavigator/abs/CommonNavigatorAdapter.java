// Stand-in for MagicIndicator's CommonNavigatorAdapter: the tab count and one tab view (an
// IPagerTitleView that is a View; set its click listener to switch pages) per index.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);
}
