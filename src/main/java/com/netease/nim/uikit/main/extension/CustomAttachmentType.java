/*
 * Values of the envelope's "type" key. The parser matches only Resume, Recruitment, Commodity,
 * FindMoney and Defult, and sends any other value to its default branch.
 */
package com.netease.nim.uikit.main.extension;

/**
 * 自定义附件类型。
 */
public interface CustomAttachmentType {
    String SnapChat = "2";
    String Sticker = "3";
    String RTS = "4";
    String RedPacket = "5";
    String OpenedRedPacket = "6";
    String Guess = "1";
    String Resume = "resume";//发布简历
    String Recruitment = "store_job";//招工
    String Commodity = "good";//商品
    String FindMoney = "seek_good";//找钱
    String MultiRetweet = "15";
    String Defult = "0";
}
