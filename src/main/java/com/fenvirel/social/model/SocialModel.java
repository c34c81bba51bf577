/*
 * Feed entry extending BaseSocialModel with its comments, the users who liked it and a raw
 * permission object, bound by fastjson from "comment", "support" and "access". The liked flag
 * follows the like list. Parsing the list marks the entry liked when the session user appears in
 * it, and setFavorBySelf adds or removes the session user and sets the flag to match.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;

import java.util.ArrayList;
import java.util.List;

public class SocialModel extends BaseSocialModel{

	@JSONField(name = "comment")
    private List<CommentModel> commentModels;
    @JSONField(name = "support")
    private List<SimpleUser> favorUsers;
    @JSONField(name = "access")
    private JSONObject permissionJson;


    public void addComment(CommentModel commentModel) {
        if (commentModels == null) {
            // Created on first use with capacity 1, so adding a local comment works when the
            // response had no comment list.
            commentModels = new ArrayList<CommentModel>(1);
        }
        commentModels.add(commentModel);
    }

    public List<CommentModel> getCommentModels() {
        return commentModels;
    }

    
    public List<SimpleUser> getFavorUsers() {
        return favorUsers;
    }
    
    public JSONObject getPermissionJson() {
		return permissionJson;
	}
    
	public String getPermissionString() {
		// Returns the JSON text of the permission object, or an empty string when the response had
		// no "access" object.
		if (permissionJson != null) {
			return permissionJson.toString();
		} else {
			return "";
		}
	}

    @Override
	public boolean isSelf() {
		// A non-positive id never counts as self, so an entry without an owner id does not match a
		// session whose id is also 0.
		return getUserId() > 0 && getUserId() == SessionManager.getInstance().getUserId();
	}
    
	public void setCommentModels(List<CommentModel> commentModels) {
        this.commentModels = commentModels;
    }

    public void setFavorBySelf(boolean add) {
    	if (favorUsers == null) {
    		// Created on first use so that the first like works when the response carried no
    		// "support" list.
    		favorUsers = new ArrayList<SimpleUser>(1);
    	}
    	SimpleUser user = SessionManager.getInstance().getCurrentUserOrRestore().getSimpleUser();
    	if (add) {
    		favorUsers.add(user);
    	} else {
    		favorUsers.remove(user);
    	}
    	
    	setIsFavored(add);
    }
    
    public void setFavorUsers(List<SimpleUser> favorUser) {
        this.favorUsers = favorUser;
        // When no listed user matches, the flag is left as it was rather than set to false.
        if (favorUsers != null) {
            // 当前用户在点赞列表中时标记为已点赞
            for (SimpleUser user : favorUsers) {
                if (user.getUserId() == SessionManager.getInstance().getCurrentUserOrRestore().getUserId()) {
                    setIsFavored(true);
                    return;
                }
            }
        }
    }

	public void setPermissionJson(JSONObject permissionJson) {
		this.permissionJson = permissionJson;
	}
}
