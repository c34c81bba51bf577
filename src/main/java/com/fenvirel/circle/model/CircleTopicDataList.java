/*
 * A page of CircleTopicModel entries that remembers the recommend time of the last topic after
 * each request. SquareDataSource sends this value as last_id to fetch the next batch.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

import app.util2.CommonUtils;

public class CircleTopicDataList extends DataList<CircleTopicModel> {
	private long lastCircleRecommendTime;

	public long getLastCircleRecommendTime() {
		return lastCircleRecommendTime;
	}

	@Override
	@JSONField(name = "list")
	public void setDataList(List<CircleTopicModel> dataObjectList) {
		super.setDataList(dataObjectList);
	}

	@Override
	public void reset() {
		super.reset();
		lastCircleRecommendTime = 0L;
	}

	@Override
	public void doAfterRequestFinish() {
		// When the list is null or empty, the previous cursor is kept.
		if (CommonUtils.isNotEmptyCollection(dataList)) {
			CircleTopicModel circleTopic = dataList.get(dataList.size() - 1);
			lastCircleRecommendTime = circleTopic.getRecommendTime();
		}
	}
}
