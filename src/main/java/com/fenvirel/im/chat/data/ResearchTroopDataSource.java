/*
 * Builds paged group-search requests: each SearchTroopSend carries the inherited page size, the
 * search text and a page number taken from the inherited dataList. The search text should be set
 * with setSearchData before requesting.
 */
package com.fenvirel.im.chat.data;

import app.util2.Logger;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.recvbodys.GetDataSource;
import com.fenvirel.im.chat.sendbodys.get.SearchTroopSend;

public class ResearchTroopDataSource extends GetDataSource {

	private String searchData = null;
	
	public ResearchTroopDataSource(int _getType) {
		super(_getType);
	}

	@Override
	protected MessageGetBody getRequestMsgGetBody() {
		SearchTroopSend searchTroopSend = new SearchTroopSend();
		searchTroopSend.setPer_page(getLimit());
		searchTroopSend.setSearch_content(getSearchData());

		// No dataList means page 1. Otherwise the stored page is incremented in place and that
		// value is sent, e.g. page 4 yields a request for page 5, so repeated calls keep
		// advancing.
		if(dataList != null){
			dataList.setPage(dataList.getPage() + 1);
			Logger.log("sloth, 请求的dataList页数为： " + dataList.getPage() + "--dataList总页数为： " + dataList.getTotal_page());
			searchTroopSend.setPage(dataList.getPage());
		}else {
			searchTroopSend.setPage(1);
		}

		return searchTroopSend;
	}

	public String getSearchData() {
		return searchData;
	}

	public void setSearchData(String searchData) {
		this.searchData = searchData;
	}
}
