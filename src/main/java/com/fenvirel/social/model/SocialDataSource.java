/*
 * Builds paged feed requests to "api/sns/get_circle" and, after data arrives, attaches a formatted
 * music payload to each music entry. A positive userId without the group flag asks for that user's
 * feed and pages by the last entry's date. A group source, or one with userId at or below 0, pages
 * by the last entry's id, and only a group source sends the userId as group_id. The first request,
 * before any list exists, sends 0 as the cursor.
 */
package com.fenvirel.social.model;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.CommonUtils;

/**
 * 数据源
 * 
 * 
 *
 */
public class SocialDataSource extends DataSource {
    
    private long userId;
    
    private boolean isGroup;
    
    public SocialDataSource(int limit, long userId) {
        this(limit, userId, false);
    }
    
    public SocialDataSource(int limit, long userId, boolean isGroup) {
        super(limit);
        
        this.userId = userId;
        this.isGroup = isGroup;
    }

	
	@Override
	protected void afterDataFinished() {
		List<SocialModel> socialModels = getUsedDataList();
		if (CommonUtils.isNotEmptyCollection(socialModels)) {
			for (SocialModel socialModel : socialModels) {
				if (socialModel == null) {
					continue;
				}
				
				if ("music".equals(socialModel.getType())) {
					// The cast requires every entry typed "music" to carry AudioContentModels
					// content. The payload mode passed is 1 for groups and 0 otherwise.
					BaseContentModels.AudioContentModels audioContent = (BaseContentModels.AudioContentModels)socialModel.getContentObj();
					audioContent.setMusicPayload(MusicUtils.getFormattedString(VideoHomeApplication.getInstance(), isGroup ? 1 : 0, userId, socialModel.getId()));
				}
			}
		}
	}

	@Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Example: a user feed with userId 42 sends the last entry's date as "yyyy-MM-dd
        // HH:mm:ss", while a group feed sends the last message id.
        data.put("last_state_id", dataList == null ? 0 : (isGroup || userId <= 0 ? ((SocialDataList)dataList).getLastMessageId() : 
        						CommonUtils.formatDate(((SocialDataList)dataList).getLastCircleMessageTime(), "yyyy-MM-dd HH:mm:ss")));
        data.put("limit", limit);

        if(!isGroup && userId > 0) {
            data.put("user_id", (userId == 0 ? SessionManager.getInstance().getCurrentUserOrRestore().getUserId() : userId));
        }
        data.put("group_id", isGroup ? userId : 0L);
        
        ApiRequest request = new ApiRequest("api/sns/get_circle", data);
        request.setResponseClass(SocialDataList.class);
		return request;
	}

    @Override
    public String toString() {
        // A userId of 0 is replaced by the session's user id, so the key names an actual user
        // together with the group flag.
        return String.format("%s_%s_%s", getClass(), (userId == 0 ? SessionManager.getInstance().getUserId() : userId), isGroup);
    }
}
