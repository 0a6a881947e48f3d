// Stand-in for TitleBar (com.hjq.bar): a bar with left (back arrow, leftIcon or leftTitle),
// centred title and right parts, set from the TitleBar attributes in res/values/attrs.xml.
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

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0);
        CharSequence leftTitle = a.getText(R.styleable.TitleBar_leftTitle);
        // no leftIcon and no leftTitle: the back arrow; leftIcon="@null" hides it
        Drawable leftIcon = a.hasValueOrEmpty(R.styleable.TitleBar_leftIcon) ? a.getDrawable(R.styleable.TitleBar_leftIcon)
                : TextUtils.isEmpty(leftTitle) ? AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material) : null;
        part(Gravity.START, leftTitle, leftIcon, 15).setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        titleView = part(Gravity.CENTER_HORIZONTAL, a.getText(R.styleable.TitleBar_title), null, 18);
        titleView.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        part(Gravity.END, a.getText(R.styleable.TitleBar_rightTitle), a.getDrawable(R.styleable.TitleBar_rightIcon), 15)
                .setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
        a.recycle();
    }

    private TextView part(int gravity, CharSequence text, Drawable icon, int textSp) {
        float dp = getResources().getDisplayMetrics().density;
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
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
