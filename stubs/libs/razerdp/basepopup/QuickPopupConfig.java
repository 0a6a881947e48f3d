// Stand-in for BasePopup 2.x QuickPopupConfig: click handlers by view id and the content gravity.
package razerdp.basepopup;

import android.view.Gravity;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds click listeners by view id, the ids whose clicks dismiss, and the content gravity.
 */
public class QuickPopupConfig {

    final Map<Integer, View.OnClickListener> clicks = new LinkedHashMap<>();
    final Set<Integer> dismissOnClick = new HashSet<>();
    int gravity = Gravity.CENTER;

    public QuickPopupConfig withClick(int viewId, View.OnClickListener listener, boolean dismissWhenClick) {
        clicks.put(viewId, listener);
        if (dismissWhenClick) dismissOnClick.add(viewId);
        return this;
    }

    public QuickPopupConfig gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
