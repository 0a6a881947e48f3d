/*
 * Shows a list of CustomChatImageBean in a RecyclerView. Each cell is a plain ImageView built in
 * code, and each image is loaded from its bean's url through GlideUtils. The list passed in is
 * kept as is, not copied.
 */
package com.netease.nim.uikit.main.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.main.extension.CustomChatImageBean;
import com.netease.nim.uikit.support.glide.GlideUtils;

import java.util.List;

/**
 * 消息卡片里的图片网格，每格一张方图。
 */
public class MessageImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<CustomChatImageBean> data;

    public MessageImageAdapter(Context context, List<CustomChatImageBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // The height is 80dp in pixels, while the width fills the cell. On a screen with density
        // 2.0 that gives 80 * 2.0 = 160px.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView
        // as itemView.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always makes itemView an ImageView.
        GlideUtils.loadImage(context, data.get(position).getUrl(), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
