/*
 * Loads the home-page square feed of circle topics, paging by cursor rather than page number. Each
 * request sends, as last_id, the last recommend time remembered by CircleTopicDataList. After data
 * arrives, music topics get a play-status payload built from each topic's own circle id and topic
 * id.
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

public class SquareDataSource extends DataSource {

	public SquareDataSource(int limit) {
		super(limit);
	}
	
	@Override
	protected void afterDataFinished() {
		List<CircleTopicModel> circleTopicList = getUsedDataList();
		if(CommonUtils.isNotEmptyCollection(circleTopicList)){
			for(CircleTopicModel circleTopic : circleTopicList){
				if (circleTopic != null) {
					if ("music".equals(circleTopic.getType())) {
						BaseContentModels.AudioContentModels audioContentModels = (BaseContentModels.AudioContentModels) circleTopic.getContentObj();
						// Each topic carries its own circle id here, because the square mixes
						// topics from many circles.
						String playStatus = MusicUtils.getFormattedString(VideoHomeApplication.getInstance(), 2, circleTopic.getCircleId(), circleTopic.getId());
						audioContentModels.setMusicPayload(playStatus);
					}
				}
			}
		}
		
	}

	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The cast relies on the list being a CircleTopicDataList, the response class set below;
		// with no list yet the cursor is 0, so the first request fetches from the start.
		params.put("last_id", dataList == null ? 0L : ((CircleTopicDataList) dataList).getLastCircleRecommendTime());
		params.put("limit", limit);
		ApiRequest mRequest = new ApiRequest("api/sns/get_home_page_topics", params);
		mRequest.setResponseClass(CircleTopicDataList.class);
		return mRequest;
	}

}
