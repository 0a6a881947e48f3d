// Stands in for ChinaUMS UnifyPay's UnifyPayRequest (com.chinaums.pppay.unify).
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
