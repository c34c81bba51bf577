/*
 * Builds paged requests for one task's log. loadRequest sends the id of the last loaded GTLogModel
 * as last_id, together with the page limit and the task id, and tells the request to parse its
 * reply as GTLogDataList.
 */
package com.fenvirel.group.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class GTLogDataSource extends DataSource
{
	private long lastId;
	private int taskId;
	public GTLogDataSource(int limit,int taskId)
	{
		super(limit);
		this.taskId = taskId;
	}
	@Override
	protected ApiRequest loadRequest()
	{
		// A null, missing or empty list resets the cursor to 0. When hasMore is set, the cursor is
		// taken from the final entry's id. In any other case, lastId keeps the value from the
		// previous call.
		if (dataList == null)
		{
			lastId = 0;
		}
		else if (dataList.getDataList() == null)
		{
			lastId = 0;
		}
		else if (dataList.getDataList().size() == 0)
		{
			lastId = 0;
		}
		else if (dataList.isHasMore())
		{
			int count = dataList.getDataList().size();
			lastId = ((GTLogModel) dataList.getDataList().get(count - 1)).getId();
		}
		HashMap<String, Object> map = new HashMap<>();
		// The task id is fixed at construction, so every page is requested for the same task.
		map.put("task_id",taskId);
		map.put("last_id",lastId);
		map.put("limit",limit);
		ApiRequest request = new ApiRequest("api/task/get_task_log",map);
		request.setResponseClass(GTLogDataList.class);
		return request;
	}

}
