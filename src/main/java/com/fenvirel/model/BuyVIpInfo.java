package com.fenvirel.model;

/**
 * What the Flutter VIP page sends to buy a plan: plan id, price in coins, pay type (1, 2).
 */
public class BuyVIpInfo {

    private int vipMealId;
    private int coin;
    private int payType;

    public int getVipMealId() {
        return vipMealId;
    }

    public void setVipMealId(int vipMealId) {
        this.vipMealId = vipMealId;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
