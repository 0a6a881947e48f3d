// Stand-in for TitleBar (com.hjq.bar): a bar with left (back arrow or leftIcon), centred title and
// right (rightIcon) parts, set from the TitleBar attributes in res/values/attrs.xml.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;

import com.ralnenor.outsource.yifa.R;

public class TitleBar extends FrameLayout {

    private final TextView titleView;
    private OnTitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only title, leftIcon and rightIcon are read here; the library also reads attributes for
        // title colour and size, which part() fixes at #333333 and 18sp instead.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // no leftIcon: the back arrow
        Drawable leftIcon = a.hasValue(R.styleable.TitleBar_leftIcon) ? a.getDrawable(R.styleable.TitleBar_leftIcon)
                : AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        part(Gravity.START, null, leftIcon).setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView = part(Gravity.CENTER_HORIZONTAL, a.getText(R.styleable.TitleBar_title), null);
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        part(Gravity.END, null, a.getDrawable(R.styleable.TitleBar_rightIcon))
                .setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
        a.recycle();
    }

    private TextView part(int gravity, CharSequence text, Drawable icon) {
        float dp = getResources().getDisplayMetrics().density;
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (48 * dp));
        view.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        view.setCompoundDrawablePadding((int) (4 * dp));
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int id) {
        titleView.setText(id);
    }
}
