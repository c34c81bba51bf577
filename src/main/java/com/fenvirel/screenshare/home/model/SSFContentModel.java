/*
 * Holds one entry of the content array in SSFBaseModel, filled by fastjson. Annotated fields take
 * the JSON key named in their annotation, while unannotated ones such as title, price or duration
 * match a key of the same name. Each field has a plain getter and setter with no checks or
 * conversion.
 */
package com.fenvirel.screenshare.home.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class SSFContentModel {
    /**
     * Filled from the JSON key abstract and accessed through getAbstrac and setAbstrac.
     */
    @JSONField(name = "abstract")
    private String abstrac;

    private String content;

    @JSONField(name = "coupon_info")
    private String couponInfo;

    @JSONField(name = "coupon_url")
    private String couponUrl;

    /**
     * Numeric fields keep 0 when their key is absent, so a missing duration cannot be told apart
     * from a zero one.
     */
    private int duration;

    /**
     * Stays false if has_gallery is missing.
     */
    @JSONField(name = "has_gallery")
    private boolean hasGallery;

    /**
     * Maps the icon_text key; its accessors are getiText and setiText.
     */
    @JSONField(name = "icon_text")
    private String iText;

    @JSONField(name = "image_list")
    private ArrayList<String> imageList;

    @JSONField(name = "image_url")
    private String imageUrl;

    @JSONField(name = "like_num")
    private int likeNumber;

    /**
     * Price and score are kept as raw text, not parsed to numbers, so whatever formatting the JSON
     * carries is returned as is.
     */
    private String price;

    private String score;

    private String shop;

    private String source;

    private String title;

    /**
     * Filled from source_url, not from a key named url.
     */
    @JSONField(name = "source_url")
    private String url;

    @JSONField(name = "user_name")
    private String userName;

    @JSONField(name = "view_num")
    private int viewNumber;


    public String getAbstrac() {
        return abstrac;
    }

    public String getContent() {
        return content;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns the stored list itself, so changes a caller makes alter this model's list; it is
     * null if image_list was absent.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    public String getPrice() {
        return price;
    }

    public String getScore() {
        return score;
    }

    public String getShop() {
        return shop;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public int getViewNumber() {
        return viewNumber;
    }

    public String getiText() {
        return iText;
    }

    public boolean isHasGallery() {
        return hasGallery;
    }

    public void setAbstrac(String abstrac) {
        this.abstrac = abstrac;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHasGallery(boolean hasGallery) {
        this.hasGallery = hasGallery;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setViewNumber(int viewNumber) {
        this.viewNumber = viewNumber;
    }

    public void setiText(String iText) {
        this.iText = iText;
    }
}
