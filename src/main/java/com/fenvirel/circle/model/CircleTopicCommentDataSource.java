/*
 * Builds the paged request for comments on one topic, with replies parsed as
 * CircleTopicCommentDataList.
 */
package com.fenvirel.circle.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class CircleTopicCommentDataSource extends DataSource {
	private String articleId;

	public CircleTopicCommentDataSource(int limit, String articleId) {
		super(limit);
		this.articleId = articleId;
	}

	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("limit", limit);
		params.put("topic_id", articleId);
		// The article id is sent under topic_id, and the page is one past the list's current page,
		// starting at 1.
		int currentPage = dataList == null ? 0 : dataList.getCurrentPage();
		currentPage++;
		params.put("page", currentPage);
		ApiRequest request = new ApiRequest("api/sns/get_resource_topic_comment_list", params);
		request.setResponseClass(CircleTopicCommentDataList.class);
		return request;
	}

}
