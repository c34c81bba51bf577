/*
 * Page of feed entries parsed from the "list" key. After each request it records the date and id
 * of its last entry as cursors for the next page, and reset clears both cursors along with the
 * inherited state.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.Date;
import java.util.List;

import app.util2.CommonUtils;

/**
 * 数据列表
 * 
 */
public class SocialDataList extends DataList<SocialModel>{

    /**
     * 最后一条消息的时间
     * 
     */
    private Date lastCircleMessageTime;
    
    /**
     * 最后一条消息id
     */
    private String lastMessageId = null;

    @Override
    public void doAfterRequestFinish() {
		// On a null or empty list the cursors keep their previous values.
		if (CommonUtils.isNotEmptyCollection(dataList)) {
			// The last entry is taken as the cursor, so the list order from the server decides
			// where the next page starts.
			SocialModel lastSocialModel = dataList.get(dataList.size() - 1);
			this.lastCircleMessageTime = lastSocialModel.getDate();
			this.lastMessageId = lastSocialModel.getId();
		}
	}

    public Date getLastCircleMessageTime() {
        return lastCircleMessageTime;
    }
    
    public String getLastMessageId() {
		return lastMessageId;
	}

	@Override
	public void reset() {
		super.reset();
		// Cleared after super.reset() so that a later request does not reuse an old cursor.
		this.lastCircleMessageTime = null;
		this.lastMessageId = null;
	}

	@JSONField(name = "list")
	@Override
	public void setDataList(List<SocialModel> dataList) {
		super.setDataList(dataList);
	}

	public void setLastCircleMessageTime(Date lastCircleMessageTime) {
		this.lastCircleMessageTime = lastCircleMessageTime;
	}
}
