// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): a session's message list. Each message shows
// through the view holder registered (NimUIKit.registerMsgItemViewHolder) for its attachment class, else as text.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class BaseMultiItemFetchLoadAdapter extends RecyclerView.Adapter<BaseMultiItemFetchLoadAdapter.Row> {
    public static class Row extends RecyclerView.ViewHolder {
        final MsgViewHolderBase holder;

        Row(View itemView, MsgViewHolderBase holder) {
            super(itemView);
            this.holder = holder;
        }
    }

    private final List<IMMessage> data;
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();

    public BaseMultiItemFetchLoadAdapter(List<IMMessage> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // 0: text row; n > 0: holderTypes[n - 1].
    @Override
    public int getItemViewType(int position) {
        MsgAttachment attachment = data.get(position).getAttachment();
        Class<? extends MsgViewHolderBase> type = attachment == null ? null : NimUIKit.getMsgItemViewHolder(attachment.getClass());
        if (type == null) return 0;
        if (!holderTypes.contains(type)) holderTypes.add(type);
        return holderTypes.indexOf(type) + 1;
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A message with no registered holder shows as plain text, its content or attachment JSON,
        // where the UIKit has holders of its own for its built-in message types.
        if (viewType == 0) {
            return new Row(new TextView(parent.getContext()), null);
        }
        try {
            MsgViewHolderBase holder = holderTypes.get(viewType - 1)
                    .getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
            return new Row(holder.createRow(parent), holder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        IMMessage message = data.get(position);
        if (row.holder != null) {
            row.holder.bind(message);
        } else {
            MsgAttachment attachment = message.getAttachment();
            ((TextView) row.itemView).setText(attachment == null ? message.getContent() : attachment.toJson(false));
        }
    }
}
