/*
 * Shows a preview card for one custom chat attachment waiting to be sent in a session screen, with
 * a close control and a send control. The constructor stores the container, root view and
 * attachment, then init looks up the four card groups and makes this object their click listener.
 * initData hides every card and shows only the one matching the attachment's runtime type, filling
 * it through the matching set method. A close click only hides that card. A send click builds a
 * custom message from the stored attachment, hands it to the container's proxy, then hides the
 * card.
 */
package com.netease.nim.uikit.business.session.module.waitsend;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.main.extension.CommodityChatAttachment;
import com.netease.nim.uikit.main.extension.CustomChatImageBean;
import com.netease.nim.uikit.main.extension.FindMoneyChatAttachment;
import com.netease.nim.uikit.main.extension.RecruitmentChatAttachment;
import com.netease.nim.uikit.main.extension.ResumeChatAttachment;
import com.netease.nim.uikit.support.glide.GlideUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * One instance serves the single attachment given at construction; no setter is shown, so showing
 * another item needs a new instance.
 */
public class WaitSendMessageLayout implements View.OnClickListener {
    /**
     * Read at use time: account, sessionType and proxy when sending, and activity when loading
     * images, so reload changes what later sends and loads use.
     */
    protected Container container;

    protected View view;

    protected Handler uiHandler;

    /**
     * Commodity card: the root view is toggled between GONE and VISIBLE, and its children are
     * filled by setCommodityInfo.
     */
    protected View cvWaitMessageCommodity;
    protected ImageView ivCommondityWaitCover;
    protected TextView tvCommondityWaitTitle;
    protected TextView tvCommondityWaitPrice;
    protected ConstraintLayout clCommondityWaitClose;
    protected TextView tvCommondityWaitSend;

    protected View cvWaitMessageFindMoney;
    protected ImageView ivFindMoneyWaitCover;
    protected TextView tvFindMoneyWaitTitle;
    protected TextView tvFindMoneyWaitDesc;
    protected ConstraintLayout clFindMoneyWaitClose;
    protected TextView tvFindMoneyWaitSend;

    protected View cvWaitMessageRecuitment;
    protected TextView tvRecruitmentWaitTitle;
    protected TextView tvRecruitmentWaitDesc;
    protected TextView tvRecruitmentWaitNum;
    protected ConstraintLayout clRecruitmentWaitClose;
    protected TextView tvRecruitmentWaitSend;

    protected View cvWaitMessageResume;
    protected ImageView ivResumeWaitHead;
    protected TextView tvResumeWaitName;
    protected TextView tvResumeWaitWork;
    protected TextView tvResumeWaitSalary;
    protected TextView tvResumeWaitYear;
    protected TextView tvResumeWaitEducation;
    protected TextView tvResumeWaitSex;
    protected ConstraintLayout clResumeWaitClose;
    protected TextView tvResumeWaitSend;

    /**
     * The attachment must be assigned before init, because initData reads it. init runs here, so
     * the view must already contain every looked-up id. container.activity must also be usable,
     * since cover and avatar images can load during construction.
     */
    public WaitSendMessageLayout(Container container, View view, MsgAttachment attachment) {
        this.container = container;
        this.view = view;
        this.uiHandler = new Handler();
        this.attachment = attachment;
        init();
    }

    /**
     * With no attachment all four cards stay hidden, and sendWaitMessage returns early.
     */
    public WaitSendMessageLayout(Container container, View view) {
        this(container, view, null);
    }

    /**
     * Swaps only the container; the cards are not rebuilt, but later sends go to the new
     * container's account and session type.
     */
    public void reload(Container container) {
        this.container = container;
    }

    /**
     * Calling this again repeats the lookups and resets visibility, so a card the user closed
     * becomes visible again.
     */
    public void init() {
        initViews();
        initData();
    }

    private void initViews() {
        cvWaitMessageCommodity = view.findViewById(R.id.cvWaitMessageCommodity);
        ivCommondityWaitCover = view.findViewById(R.id.ivCommondityWaitCover);
        tvCommondityWaitTitle = view.findViewById(R.id.tvCommondityWaitTitle);
        tvCommondityWaitPrice = view.findViewById(R.id.tvCommondityWaitPrice);
        clCommondityWaitClose = view.findViewById(R.id.clCommondityWaitClose);
        tvCommondityWaitSend = view.findViewById(R.id.tvCommondityWaitSend);
        // Each close and send control shares this listener; onClick tells them apart by view id.
        clCommondityWaitClose.setOnClickListener(this);
        tvCommondityWaitSend.setOnClickListener(this);

        cvWaitMessageFindMoney = view.findViewById(R.id.cvWaitMessageFindMoney);
        ivFindMoneyWaitCover = view.findViewById(R.id.ivFindMoneyWaitCover);
        tvFindMoneyWaitTitle = view.findViewById(R.id.tvFindMoneyWaitTitle);
        tvFindMoneyWaitDesc = view.findViewById(R.id.tvFindMoneyWaitDesc);
        clFindMoneyWaitClose = view.findViewById(R.id.clFindMoneyWaitClose);
        tvFindMoneyWaitSend = view.findViewById(R.id.tvFindMoneyWaitSend);
        clFindMoneyWaitClose.setOnClickListener(this);
        tvFindMoneyWaitSend.setOnClickListener(this);

        cvWaitMessageRecuitment = view.findViewById(R.id.cvWaitMessageRecuitment);
        tvRecruitmentWaitTitle = view.findViewById(R.id.tvRecruitmentWaitTitle);
        tvRecruitmentWaitDesc = view.findViewById(R.id.tvRecruitmentWaitDesc);
        tvRecruitmentWaitNum = view.findViewById(R.id.tvRecruitmentWaitNum);
        clRecruitmentWaitClose = view.findViewById(R.id.clRecruitmentWaitClose);
        tvRecruitmentWaitSend = view.findViewById(R.id.tvRecruitmentWaitSend);
        clRecruitmentWaitClose.setOnClickListener(this);
        tvRecruitmentWaitSend.setOnClickListener(this);

        cvWaitMessageResume = view.findViewById(R.id.cvWaitMessageResume);
        ivResumeWaitHead = view.findViewById(R.id.ivResumeWaitHead);
        tvResumeWaitName = view.findViewById(R.id.tvResumeWaitName);
        tvResumeWaitWork = view.findViewById(R.id.tvResumeWaitWork);
        tvResumeWaitSalary = view.findViewById(R.id.tvResumeWaitSalary);
        tvResumeWaitYear = view.findViewById(R.id.tvResumeWaitYear);
        tvResumeWaitEducation = view.findViewById(R.id.tvResumeWaitEducation);
        tvResumeWaitSex = view.findViewById(R.id.tvResumeWaitSex);
        clResumeWaitClose = view.findViewById(R.id.clResumeWaitClose);
        tvResumeWaitSend = view.findViewById(R.id.tvResumeWaitSend);
        clResumeWaitClose.setOnClickListener(this);
        tvResumeWaitSend.setOnClickListener(this);
    }

    private void initData() {
        // Everything is hidden first, so afterward at most one card is visible.
        cvWaitMessageCommodity.setVisibility(View.GONE);
        cvWaitMessageFindMoney.setVisibility(View.GONE);
        cvWaitMessageRecuitment.setVisibility(View.GONE);
        cvWaitMessageResume.setVisibility(View.GONE);
        if (attachment == null) {
            return;
        }
        // Only the first matching type in this chain is shown. An attachment of none of the four
        // types leaves every card hidden.
        if (attachment instanceof CommodityChatAttachment) {
            cvWaitMessageCommodity.setVisibility(View.VISIBLE);
            setCommodityInfo(((CommodityChatAttachment)attachment));
        } else if (attachment instanceof FindMoneyChatAttachment) {
            cvWaitMessageFindMoney.setVisibility(View.VISIBLE);
            setFindMoneyInfo(((FindMoneyChatAttachment)attachment));
        } else if (attachment instanceof RecruitmentChatAttachment) {
            cvWaitMessageRecuitment.setVisibility(View.VISIBLE);
            setRecruitmentInfo(((RecruitmentChatAttachment)attachment));
        } else if (attachment instanceof ResumeChatAttachment) {
            cvWaitMessageResume.setVisibility(View.VISIBLE);
            setResumeInfo(((ResumeChatAttachment)attachment));
        }
    }

    /**
     * Set only in the constructor and read by initData and sendWaitMessage.
     */
    private MsgAttachment attachment;

    @Override
    public void onClick(View v) {
        // Close ids only hide their card. Send ids send first and then hide, so a send whose proxy
        // call throws leaves the card showing. Nothing here shows a hidden card again except
        // another init call.
        int id = v.getId();
        if (id == R.id.clCommondityWaitClose) {
            cvWaitMessageCommodity.setVisibility(View.GONE);
        } else if (id == R.id.tvCommondityWaitSend) {
            sendWaitMessage();
            cvWaitMessageCommodity.setVisibility(View.GONE);
        } else if (id == R.id.clFindMoneyWaitClose) {
            cvWaitMessageFindMoney.setVisibility(View.GONE);
        } else if (id == R.id.tvFindMoneyWaitSend) {
            sendWaitMessage();
            cvWaitMessageFindMoney.setVisibility(View.GONE);
        } else if (id == R.id.clRecruitmentWaitClose) {
            cvWaitMessageRecuitment.setVisibility(View.GONE);
        } else if (id == R.id.tvRecruitmentWaitSend) {
            sendWaitMessage();
            cvWaitMessageRecuitment.setVisibility(View.GONE);
        } else if (id == R.id.clResumeWaitClose) {
            cvWaitMessageResume.setVisibility(View.GONE);
        } else if (id == R.id.tvResumeWaitSend) {
            sendWaitMessage();
            cvWaitMessageResume.setVisibility(View.GONE);
        }
    }

    // Sends the pending attachment as a custom message to the current session
    private void sendWaitMessage() {
        // Guards the send when no attachment was given; no message is built.
        if (attachment == null) {
            return;
        }
        // The session id and type are the container's, with empty text content. The same
        // attachment instance is passed on every send.
        IMMessage message = MessageBuilder.createCustomMessage(container.account, container.sessionType, "", attachment);
        container.proxy.sendMessage(message);
    }

    private void setCommodityInfo(CommodityChatAttachment attachment) {
        String title = attachment.getTitle();
        String price_str = attachment.getPrice_str();
        List<CustomChatImageBean> image_list = attachment.getImage_list();
        // TextUtils.isEmpty covers both null and "", so a missing title shows as an empty label
        // rather than reaching setText as null.
        if (TextUtils.isEmpty(title)) {
            tvCommondityWaitTitle.setText("");
        } else {
            tvCommondityWaitTitle.setText(title);
        }
        if (TextUtils.isEmpty(price_str)) {
            tvCommondityWaitPrice.setText("");
        } else {
            tvCommondityWaitPrice.setText(price_str);
        }
        // Only the first image becomes the cover. With a null or empty list, no load is started
        // and the ImageView keeps whatever it already shows.
        if (image_list != null && image_list.size() > 0) {
            String url = image_list.get(0).getUrl();
            GlideUtils.loadImage(container.activity,url,ivCommondityWaitCover);
        }
    }

    /**
     * Same pattern as the commodity card, with the description in the second text line.
     */
    private void setFindMoneyInfo(FindMoneyChatAttachment attachment) {
        String title = attachment.getTitle();
        String descr = attachment.getDescr();
        attachment.getPub_time();
        List<CustomChatImageBean> image_list = attachment.getImage_list();
        if (TextUtils.isEmpty(title)) {
            tvFindMoneyWaitTitle.setText("");
        } else {
            tvFindMoneyWaitTitle.setText(title);
        }
        if (TextUtils.isEmpty(descr)) {
            tvFindMoneyWaitDesc.setText("");
        } else {
            tvFindMoneyWaitDesc.setText(descr);
        }
        // Same rule as the commodity cover: first image only, and nothing loads for a null or
        // empty list.
        if (image_list != null && image_list.size() > 0) {
            String url = image_list.get(0).getUrl();
            GlideUtils.loadImage(container.activity,url,ivFindMoneyWaitCover);
        }
    }

    /**
     * The recruitment card has no image view, so no Glide load happens here.
     */
    private void setRecruitmentInfo(RecruitmentChatAttachment attachment) {
        String store_name = attachment.getStore_name();
        String market_name = attachment.getMarket_name();
        String job_num = attachment.getJob_num();
        if (TextUtils.isEmpty(store_name)) {
            tvRecruitmentWaitTitle.setText("");
        } else {
            tvRecruitmentWaitTitle.setText(store_name);
        }
        if (TextUtils.isEmpty(market_name)) {
            tvRecruitmentWaitDesc.setText("");
        } else {
            tvRecruitmentWaitDesc.setText(market_name);
        }
        // Unlike the other fields, a missing job count shows "0" instead of blank. For example,
        // null gives "0", and "3" gives "3".
        if (TextUtils.isEmpty(job_num)) {
            tvRecruitmentWaitNum.setText("0");
        } else {
            tvRecruitmentWaitNum.setText(job_num);
        }
    }

    /**
     * Fills the resume card. An empty field blanks its label, and the avatar always loads through
     * loadCircleImage.
     */
    private void setResumeInfo(ResumeChatAttachment attachment) {
        String name = attachment.getName();
        String head_pic = attachment.getHead_pic();
        String job_title = attachment.getJob_title();
        String work_years = attachment.getWork_years();
        String salary_str = attachment.getSalary_str();
        String edu_degree = attachment.getEdu_degree();
        String gender = attachment.getGender();
        if (TextUtils.isEmpty(name)) {
            tvRecruitmentWaitTitle.setText("");
        } else {
            tvRecruitmentWaitTitle.setText(name);
        }
        if (TextUtils.isEmpty(name)) {
            tvResumeWaitName.setText("");
        } else {
            tvResumeWaitName.setText(name);
        }
        if (TextUtils.isEmpty(job_title)) {
            tvResumeWaitWork.setText("");
        } else {
            // A fixed label is put before the job title only when a title exists. An empty title
            // leaves the whole label blank, without the prefix.
            tvResumeWaitWork.setText("期待岗位：" + job_title);
        }
        if (TextUtils.isEmpty(salary_str)) {
            tvResumeWaitSalary.setText("");
        } else {
            tvResumeWaitSalary.setText(salary_str);
        }
        if (TextUtils.isEmpty(work_years)) {
            tvResumeWaitYear.setText("");
        } else {
            tvResumeWaitYear.setText(work_years);
        }
        if (TextUtils.isEmpty(edu_degree)) {
            tvResumeWaitEducation.setText("");
        } else {
            tvResumeWaitEducation.setText(edu_degree);
        }
        if (TextUtils.isEmpty(gender)) {
            tvResumeWaitSex.setText("");
        } else {
            tvResumeWaitSex.setText(gender);
        }
        // An empty head_pic loads the bundled default avatar as a circle, so the head image is
        // always replaced. Otherwise the URL is loaded in the same circular form.
        if (TextUtils.isEmpty(head_pic)) {
            GlideUtils.loadCircleImage(container.activity, R.drawable.nim_avatar_default, ivResumeWaitHead);
        } else {
            GlideUtils.loadCircleImage(container.activity, head_pic, ivResumeWaitHead);
        }
    }
}
