// Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview): a red badge with the number (0 hides it,
// over 99 shows "99+"), drawn in the target view's overlay.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * Unlike BadgeView, whose QBadgeView is a View that bindTarget puts around the target, this is a
 * Drawable in the target's overlay, sized to the target by a layout listener.
 */
public class QBadgeView extends Drawable implements Badge {

    private final float density, scaledDensity;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View.OnLayoutChangeListener resize = (v, l, t, r, b, ol, ot, or, ob) -> setBounds(0, 0, r - l, b - t);
    private View target;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX, offsetY;

    public QBadgeView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        background.setColor(Color.parseColor("#E84E40"));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(11 * scaledDensity);
        offsetX = offsetY = density;
        setShowShadow(true);
    }

    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(this);
            this.target.removeOnLayoutChangeListener(resize);
        }
        this.target = target;
        setBounds(0, 0, target.getWidth(), target.getHeight());
        target.addOnLayoutChangeListener(resize);
        target.getOverlay().add(this);
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        text.setTextSize(isSpValue ? size * scaledDensity : size);
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) background.setShadowLayer(density, 0, density / 2, 0x55000000);
        else background.clearShadowLayer();
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (number == 0 || target == null) return;
        // A negative number is drawn as its digits, e.g. "-3"; QBadgeView shows a plain dot for
        // any number below zero.
        String label = number > 99 ? "99+" : String.valueOf(number);
        Paint.FontMetrics fm = text.getFontMetrics();
        float h = fm.descent - fm.ascent + 2 * density;
        float w = Math.max(h, text.measureText(label) + h * 0.6f);
        Rect b = getBounds();
        int g = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection());
        int horizontal = g & Gravity.HORIZONTAL_GRAVITY_MASK, vertical = g & Gravity.VERTICAL_GRAVITY_MASK;
        float left = horizontal == Gravity.LEFT ? b.left + offsetX
                : horizontal == Gravity.RIGHT ? b.right - offsetX - w : b.exactCenterX() - w / 2;
        float top = vertical == Gravity.TOP ? b.top + offsetY
                : vertical == Gravity.BOTTOM ? b.bottom - offsetY - h : b.exactCenterY() - h / 2;
        canvas.drawRoundRect(new RectF(left, top, left + w, top + h), h / 2, h / 2, background);
        canvas.drawText(label, left + w / 2, top + h / 2 - (fm.ascent + fm.descent) / 2, text);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
