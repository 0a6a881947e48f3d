/*
 * Carries a store_job chat payload describing a store, its market and a job count, all as strings,
 * plus the inherited url and id. parseData and packData map the four fields to the same four keys,
 * so a packed object parses back to equal field values.
 */
package com.netease.nim.uikit.main.extension;

import com.alibaba.fastjson.JSONObject;

public class RecruitmentChatAttachment extends CustomAttachment {
    private static final String KEY_STORENO = "store_no";
    private static final String KEY_TITLE = "store_name";
    private static final String KEY_COMPANY = "market_name";
    private static final String KEY_POSTNUM = "job_num";


    private String store_no;
    private String store_name;
    private String market_name;
    private String job_num;

    public RecruitmentChatAttachment() {
        super(CustomAttachmentType.Recruitment);
    }

    /**
     * Parameters come as name, market and job count, then store_no, with url and id last, which
     * differs from the field declaration order.
     */
    public RecruitmentChatAttachment(String store_name, String market_name,String job_num, String store_no,String url,String id) {
        super(CustomAttachmentType.Recruitment);
        this.store_name = store_name;
        this.market_name = market_name;
        this.job_num = job_num;
        this.store_no = store_no;
        this.url = url;
        this.id = id;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each missing key yields null through getString, and job_num stays text even when the
        // sender wrote a number.
        store_name = data.getString(KEY_TITLE);
        market_name = data.getString(KEY_COMPANY);
        job_num = data.getString(KEY_POSTNUM);
        store_no = data.getString(KEY_STORENO);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_TITLE, store_name);
        data.put(KEY_COMPANY, market_name);
        data.put(KEY_POSTNUM, job_num);
        data.put(KEY_STORENO, store_no);

        return data;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getMarket_name() {
        return market_name;
    }

    public void setMarket_name(String market_name) {
        this.market_name = market_name;
    }

    public String getJob_num() {
        return job_num;
    }

    public void setJob_num(String job_num) {
        this.job_num = job_num;
    }

    public String getStore_no() {
        return store_no;
    }

    public void setStore_no(String store_no) {
        this.store_no = store_no;
    }
}
