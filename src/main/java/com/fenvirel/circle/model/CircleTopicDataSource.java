/*
 * Pages through the topics of one resource circle, optionally narrowed to one user, and parses
 * replies as CircleTopicDataList. After data arrives, afterDataFinished walks the used list. For
 * each music topic, it stores a play-status string built from this source's circle id and the
 * topic id into the topic's audio content.
 */
package com.fenvirel.circle.model;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.model.DataSource;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.List;

import app.util2.CommonUtils;

public class CircleTopicDataSource extends DataSource {
	private String resCirclId;
	private long userId;

	public CircleTopicDataSource(int limit, String resCirclId, long userId) {
		super(limit);
		this.resCirclId = resCirclId;
		this.userId = userId;
	}
	
	public CircleTopicDataSource(int limit, String resCirclId) {
		// Passes user id 0, which leaves user_id out of the request.
		this(limit,resCirclId,0L);
	}
	
	
	@Override
	protected void afterDataFinished() {
		List<CircleTopicModel>  topicList = getUsedDataList();
		if(CommonUtils.isNotEmptyCollection(topicList)){
			for(CircleTopicModel circleTopic : topicList){
				if (circleTopic != null) {
					if ("music".equals(circleTopic.getType())) {
						// The cast expects every music topic to hold an AudioContentModels as its
						// content object.
						BaseContentModels.AudioContentModels audioContentModels = (BaseContentModels.AudioContentModels) circleTopic.getContentObj();
						// Uses the circle id this source was built with, whereas SquareDataSource
						// uses each topic's own circle id.
						String playStatus = MusicUtils.getFormattedString(VideoHomeApplication.getInstance(), 2, resCirclId, circleTopic.getId());
						audioContentModels.setMusicPayload(playStatus);
					}
				}
			}
		}
		
	}
	
	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		params.put("resource_id", resCirclId);
		params.put("order", 1);
		int cu = dataList == null ? 0 : dataList.getCurrentPage();
		cu++;
		params.put("page", cu);
		// Only a positive id filters by user; 0 or a negative id fetches all topics.
		if (userId > 0) {
			params.put("user_id", userId);
		}
		ApiRequest mRequest = new ApiRequest("api/sns/get_resource_topic_list", params);
		mRequest.setResponseClass(CircleTopicDataList.class);
		return mRequest;
	}

}
