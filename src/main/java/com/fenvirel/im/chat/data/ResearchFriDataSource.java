/*
 * Builds paged friend-search requests, putting the search text and the inherited page size into
 * each SearchFriSend. The page number sent comes from the inherited dataList, so call
 * setSearchData before the first request.
 */
package com.fenvirel.im.chat.data;

import app.util2.Logger;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.recvbodys.GetDataSource;
import com.fenvirel.im.chat.sendbodys.get.SearchFriSend;

public class ResearchFriDataSource extends GetDataSource {
	private String searchData = null;

	public ResearchFriDataSource(int _getType) {
		super(_getType);
	}

	@Override
	protected MessageGetBody getRequestMsgGetBody() {
		SearchFriSend searchFriSend = new SearchFriSend(getSearchData());
		searchFriSend.setPer_page(getLimit());

		// While no dataList exists the first page is requested. Otherwise its page is advanced in
		// place before sending, so a list on page 2 asks for page 3, and every call moves the
		// counter even if the request is never sent.
		if(dataList != null){
			dataList.setPage(dataList.getPage() + 1);
			Logger.log("sloth, 请求的dataList页数为： " + dataList.getPage() + "--dataList总页数为： " + dataList.getTotal_page());
			searchFriSend.setPage(dataList.getPage());
		}else {
			searchFriSend.setPage(1);
		}

		return searchFriSend;
	}

	public String getSearchData() {
		return searchData;
	}

	public void setSearchData(String searchData) {
		this.searchData = searchData;
	}

}
