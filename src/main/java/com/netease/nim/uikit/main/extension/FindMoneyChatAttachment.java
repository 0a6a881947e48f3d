/*
 * Holds a seek_good chat payload with title, description, publish time, an image list and a
 * price_str field, plus the inherited url and id. parseData reads title, descr, pub_time and
 * image_list from the data object, and packData writes those four keys. price_str is set only
 * through the constructor or its setter.
 */
package com.netease.nim.uikit.main.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FindMoneyChatAttachment extends CustomAttachment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "descr";
    private static final String KEY_PHOTO = "image_list";
    private static final String KEY_TIME = "pub_time";

    private String title;
    private String descr;
    private List<CustomChatImageBean> image_list;
    private String price_str;
    private String pub_time;

    public FindMoneyChatAttachment() {
        super(CustomAttachmentType.FindMoney);
    }
    /**
     * Same argument order as the commodity constructor: price_str before pub_time and the images,
     * with the inherited url and id last.
     */
    public FindMoneyChatAttachment(String title, String descr, String price_str,String pub_time,List<CustomChatImageBean> image_list,String url,String id) {
        super(CustomAttachmentType.FindMoney);
        this.title = title;
        this.descr = descr;
        this.price_str = price_str;
        this.pub_time = pub_time;
        this.image_list = image_list;
        this.url = url;
        this.id = id;
    }

    @Override
    protected void parseData(JSONObject data) {
        title = data.getString(KEY_TITLE);
        descr = data.getString(KEY_DESC);
        pub_time = data.getString(KEY_TIME);
        JSONArray array = data.getJSONArray(KEY_PHOTO);
        // An absent image_list key leaves image_list untouched. Otherwise each array element
        // contributes a bean built from its "url" string alone, so three elements give three
        // beans.
        if(array!=null){
            image_list = new ArrayList<>();
            int len = array.size();
            for (int i=0;i<len;i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String url = jsonObject.getString("url");
                image_list.add(new CustomChatImageBean(url));
            }
        }


    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_TITLE, title);
        data.put(KEY_DESC, descr);
        // toJSON turns the bean list into its JSON form, so the element layout follows the bean's
        // own properties.
        data.put(KEY_PHOTO, JSONObject.toJSON(image_list));
        data.put(KEY_TIME, pub_time);


        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getPrice_str() {
        return price_str;
    }

    public void setPrice_str(String price_str) {
        this.price_str = price_str;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public List<CustomChatImageBean> getImage_list() {
        return image_list;
    }

    public void setImage_list(List<CustomChatImageBean> image_list) {
        this.image_list = image_list;
    }
}
