// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): base of a chat row showing one message type.
// The row wraps the content layout; a tap calls onItemClick().
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.MsgItemEventListener;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected Context context;
    protected IMMessage message;
    protected View view;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {}

    protected abstract int getContentResId();

    // Looks up the content views (after inflation).
    protected abstract void inflateContentView();

    // Shows `message`.
    protected abstract void bindContentView();

    // Centred, not at the sender's side.
    protected boolean isMiddleItem() {
        return false;
    }

    // Hands the tap to NimUIKit's MsgItemEventListener.
    public void onItemClick() {
        MsgItemEventListener listener = NimUIKit.getMsgItemEventListener();
        if (listener != null) listener.onItemClick(context, message);
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    public View createRow(ViewGroup parent) {
        context = parent.getContext();
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view = LayoutInflater.from(context).inflate(getContentResId(), row, false);
        row.addView(view);
        row.setOnClickListener(v -> onItemClick());
        inflateContentView();
        return row;
    }

    public void bind(IMMessage msg) {
        message = msg;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = isMiddleItem() ? Gravity.CENTER_HORIZONTAL
                : msg.getDirect() == MsgDirectionEnum.In ? Gravity.START : Gravity.END;
        view.setLayoutParams(params);
        bindContentView();
    }
}
