// Stand-in for BasePopup 2.x QuickPopupBuilder: shows a layout as a BasePopupWindow with a
// QuickPopupConfig's clicks and gravity.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Builds a BasePopupWindow that inflates the layout and takes the config's gravity and click
 * listeners, dismissing after clicks on the listed ids, and shows it without an anchor.
 */
public class QuickPopupBuilder {

    private final Context context;
    private int layoutId;
    private QuickPopupConfig config = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) {
        this.context = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    public QuickPopupBuilder contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        this.config = config;
        return this;
    }

    public BasePopupWindow show() {
        BasePopupWindow popup = new BasePopupWindow(context) {
            @Override
            public View onCreateContentView() {
                return createPopupById(layoutId);
            }
        };
        popup.gravity = config.gravity;
        for (Map.Entry<Integer, View.OnClickListener> click : config.clicks.entrySet()) {
            boolean dismiss = config.dismissOnClick.contains(click.getKey());
            popup.findViewById(click.getKey()).setOnClickListener(v -> {
                click.getValue().onClick(v);
                if (dismiss) popup.dismiss();
            });
        }
        popup.showPopupWindow();
        return popup;
    }
}
