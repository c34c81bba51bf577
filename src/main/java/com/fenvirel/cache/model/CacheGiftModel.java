/*
 * Holds a list of gift data models that starts empty; setGiftList stores the caller's list itself,
 * so later changes to that list show through getGiftList.
 */
package com.fenvirel.cache.model;

import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.ArrayList;
import java.util.List;

public class CacheGiftModel {
    public List<GiftDataModel> giftList = new ArrayList<>();

    public List<GiftDataModel> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<GiftDataModel> giftList) {
        this.giftList = giftList;
    }


}
