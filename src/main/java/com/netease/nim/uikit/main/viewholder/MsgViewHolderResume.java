/*
 * Shows a resume chat message inside a row built by MsgViewHolderBase: an avatar plus a name, an
 * expected job, a salary, years of work, an education degree and a gender. inflateContentView
 * stores the seven views from the layout that getContentResId names. bindContentView fills them
 * from the message's ResumeChatAttachment, so it depends on those fields being set first. Missing
 * texts are set to empty strings, and a missing avatar link falls back to a bundled default
 * picture.
 */
package com.netease.nim.uikit.main.viewholder;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.main.extension.ResumeChatAttachment;
import com.netease.nim.uikit.support.glide.GlideUtils;

public class MsgViewHolderResume extends MsgViewHolderBase {

    private ImageView ivResumeMessageHead;
    private TextView tvResumeMessageName;
    private TextView tvResumeMessageWork;
    private TextView tvResumeMessagePrice;
    private TextView tvResumeMessageYear;
    private TextView tvResumeMessageEducation;
    private TextView tvResumeMessageSex;

    /**
     * Attachment of the message bound last, replaced whenever a bind finds one.
     */
    private ResumeChatAttachment resumeChatAttachment;

    public MsgViewHolderResume(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_resume;
    }

    @Override
    public void inflateContentView() {
        ivResumeMessageHead = findViewById(R.id.ivResumeMessageHead);
        tvResumeMessageName = findViewById(R.id.tvResumeMessageName);
        tvResumeMessageWork = findViewById(R.id.tvResumeMessageWork);
        tvResumeMessagePrice = findViewById(R.id.tvResumeMessagePrice);
        tvResumeMessageYear = findViewById(R.id.tvResumeMessageYear);
        tvResumeMessageEducation = findViewById(R.id.tvResumeMessageEducation);
        tvResumeMessageSex = findViewById(R.id.tvResumeMessageSex);
    }

    @Override
    public void bindContentView() {
        // Returns before touching any view when the message has no attachment.
        if (message.getAttachment() == null) {
            return;
        }
        // The cast expects a ResumeChatAttachment; any other attachment type throws
        // ClassCastException.
        resumeChatAttachment = (ResumeChatAttachment) message.getAttachment();
        String name = resumeChatAttachment.getName();
        String headPic = resumeChatAttachment.getHead_pic();
        String work = resumeChatAttachment.getJob_title();
        String year = resumeChatAttachment.getWork_years();
        String price = resumeChatAttachment.getSalary_str();
        String education = resumeChatAttachment.getEdu_degree();
        String sex = resumeChatAttachment.getGender();
        if (TextUtils.isEmpty(name)) {
            tvResumeMessageName.setText("");
        } else {
            tvResumeMessageName.setText(name);
        }
        if (TextUtils.isEmpty(name)) {
            tvResumeMessageName.setText("");
        } else {
            tvResumeMessageName.setText(name);
        }
        if (TextUtils.isEmpty(work)) {
            tvResumeMessageWork.setText("");
        } else {
            // Only a non-empty job title gets the fixed Chinese label in front of it. An empty one
            // leaves the view blank instead of showing the label alone.
            tvResumeMessageWork.setText(String.format("期待岗位：%s", work));
        }
        if (TextUtils.isEmpty(price)) {
            tvResumeMessagePrice.setText("");
        } else {
            tvResumeMessagePrice.setText(price);
        }
        if (TextUtils.isEmpty(year)) {
            tvResumeMessageYear.setText("");
        } else {
            tvResumeMessageYear.setText(year);
        }
        if (TextUtils.isEmpty(education)) {
            tvResumeMessageEducation.setText("");
        } else {
            tvResumeMessageEducation.setText(education);
        }
        if (TextUtils.isEmpty(sex)) {
            tvResumeMessageSex.setText("");
        } else {
            tvResumeMessageSex.setText(sex);
        }
        // Both branches go through the same GlideUtils.loadCircleImage call. A null or empty
        // head_pic loads the bundled nim_avatar_default drawable; otherwise the head_pic string is
        // passed as the image source.
        if (TextUtils.isEmpty(headPic)) {
            GlideUtils.loadCircleImage(context, R.drawable.nim_avatar_default, ivResumeMessageHead);
        } else {
            GlideUtils.loadCircleImage(context, headPic, ivResumeMessageHead);
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

}
