/*
 * Carries a product-style chat message payload: title, description, price text, publish time and a
 * list of image beans, plus the inherited url and id that the full constructor sets. The parser
 * builds it with the no-arg constructor and passes it the data object, which parseData unpacks.
 * packData writes the same five keys back, so the KEY_ constants are the wire names used in both
 * directions.
 */
package com.netease.nim.uikit.main.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommodityChatAttachment extends CustomAttachment{

    private static final String KEY_TITLE = "title";
    private static final String KEY_DESC = "descr";
    private static final String KEY_PHOTO = "image_list";
    private static final String KEY_PRICE = "price_str";
    private static final String KEY_TIME = "pub_time";

    private String title;
    private String descr;
    private List<CustomChatImageBean> image_list;
    private String price_str;
    private String pub_time;

    public CommodityChatAttachment() {
        super(CustomAttachmentType.Commodity);
    }
    /**
     * Argument order differs from field order: price_str comes before pub_time and the image list,
     * and the inherited url and id come last.
     */
    public CommodityChatAttachment(String title, String descr, String price_str,String pub_time,List<CustomChatImageBean> image_list,String url,String id) {
        super(CustomAttachmentType.Commodity);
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
        // getString gives null for an absent key, so a missing field leaves that value null
        // instead of failing.
        title = data.getString(KEY_TITLE);
        descr = data.getString(KEY_DESC);
        price_str = data.getString(KEY_PRICE);
        pub_time = data.getString(KEY_TIME);
        JSONArray array = data.getJSONArray(KEY_PHOTO);
        // Without an image_list array the list keeps its prior value, which is null for a freshly
        // parsed instance. With one, each element contributes only its "url" string, so two
        // objects give a two-bean list.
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
        // toJSON turns the bean list into its JSON form, so the bean's own properties decide what
        // each element holds.
        data.put(KEY_PHOTO, JSONObject.toJSON(image_list));
        data.put(KEY_PRICE, price_str);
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
