// Stand-in for BasePopup 2.x (razerdp.basepopup): a full-window popup on android.widget.PopupWindow, dimmed
// background, animations, outside/back dismissal; anchored, the background starts below the anchor.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Shows the subclass's content view, created once and then reused, inside a FrameLayout that
 * carries the dimming background, through a focusable PopupWindow as wide as the activity window.
 * A show is skipped if the activity is gone or finishing, if the popup is already showing, or if
 * onPreShow or the before-show callback refuses it. A show requested before the decor view is
 * attached waits for attachment and is dropped if dismiss runs first. Dismiss plays the dismiss
 * animation and closes after its duration. Only close sets the closing flag, so other calls to the
 * PopupWindow's own dismiss, such as from the back key, go through dismiss only when
 * backPressEnable is set.
 */
public abstract class BasePopupWindow {

    private final Context context;
    private final Activity activity;
    private final FrameLayout root;
    private View contentView;
    private PopupWindow window;
    private Drawable background = new ColorDrawable(0x99000000);
    private boolean outSideDismiss = true, backPressEnable = true, alignBackground;
    private boolean wanted, dismissing, closing;
    private OnDismissListener onDismissListener;
    private OnBeforeShowCallback onBeforeShowCallback;
    int gravity = Gravity.CENTER;

    public BasePopupWindow(Context context) {
        this.context = context;
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        activity = c instanceof Activity ? (Activity) c : null;
        root = new FrameLayout(context);
        root.setOnTouchListener(this::onRootTouch);
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Called before each show; false stops it. */
    public boolean onPreShow() {
        return true;
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, root, false);
    }

    public View getContentView() {
        if (contentView == null) contentView = onCreateContentView();
        return contentView;
    }

    public <T extends View> T findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public Activity getContext() {
        return activity;
    }

    public void showPopupWindow() {
        show(null);
    }

    public void showPopupWindow(View anchor) {
        show(anchor);
    }

    private void show(View anchor) {
        if (activity == null || activity.isFinishing() || isShowing()) return;
        wanted = true;
        View decor = activity.getWindow().getDecorView();
        if (decor.getWindowToken() == null) {
            // not attached yet: show once the window is there, unless dismissed meanwhile
            decor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    v.post(() -> { if (wanted) show(anchor); });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            return;
        }
        View content = getContentView();
        if (!onPreShow()) return;
        if (onBeforeShowCallback != null && !onBeforeShowCallback.onBeforeShow(anchor, content, alignBackground)) return;

        int y = 0;
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            y = location[1] + anchor.getHeight();
        }
        if (content.getParent() == null) root.addView(content);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = anchor == null ? gravity : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = alignBackground ? 0 : y;
        root.setBackground(background);

        int height = alignBackground && decor.getHeight() > y ? decor.getHeight() - y : ViewGroup.LayoutParams.MATCH_PARENT;
        window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, height, true) {
            @Override
            public void dismiss() {
                if (closing) super.dismiss();
                else if (backPressEnable) BasePopupWindow.this.dismiss();  // the back key
            }
        };
        window.setOnDismissListener(() -> {
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        window.showAtLocation(decor, Gravity.TOP | Gravity.START, 0, alignBackground ? y : 0);
        Animation animation = onCreateShowAnimation();
        if (animation != null) content.startAnimation(animation);
    }

    public void dismiss() {
        wanted = false;
        if (!isShowing() || dismissing) return;
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            close();
            return;
        }
        dismissing = true;
        contentView.startAnimation(animation);
        root.postDelayed(this::close, animation.getDuration());
    }

    private void close() {
        dismissing = false;
        closing = true;
        window.dismiss();
        closing = false;
        root.removeView(contentView);
    }

    private boolean onRootTouch(View v, MotionEvent event) {
        View content = contentView;
        boolean outside = content == null || event.getX() < content.getLeft() || event.getX() > content.getRight()
                || event.getY() < content.getTop() || event.getY() > content.getBottom();
        if (event.getAction() == MotionEvent.ACTION_UP && outside && outSideDismiss) dismiss();
        return true;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void setAlignBackground(boolean alignBackground) {
        this.alignBackground = alignBackground;
    }

    public boolean isOutSideDismiss() {
        return outSideDismiss;
    }

    public void setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
    }

    public boolean isBackPressEnable() {
        return backPressEnable;
    }

    public void setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnBeforeShowCallback(OnBeforeShowCallback onBeforeShowCallback) {
        this.onBeforeShowCallback = onBeforeShowCallback;
    }

    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    public interface OnBeforeShowCallback {
        /** False stops the show. */
        boolean onBeforeShow(View anchorView, View popupView, boolean alignBackground);
    }
}
