/*
 * A topic comment whose content may begin with a quoted reply block. setContent decodes the text,
 * lifts the JSON between the reply tags into a ReplyComment and keeps the remainder as the comment
 * text. It then builds an emoji spannable for display.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.social.model.CommentModel;

import app.util2.EmojiHelper;
import app.util2.UrlUtils;

public class CircleTopicCommentModel extends CommentModel {
	private ReplyComment replyComment;

	public ReplyComment getReplyComment() {
		return replyComment;
	}

	@Override
	public void setContent(String content) {
		// a quoted reply is prefixed as [reply]{json}[/reply]
		content = UrlUtils.decodeContent(content);
		// Only the first opening tag is looked for, and the closing tag must come after it. For
		// example, [reply]{"quote":"hi","uid":7}[/reply]ok gives a ReplyComment with quote hi and
		// uid 7, and leaves the text ok.
		int replyIndex = content.indexOf("[reply]");
		if(replyIndex>=0){
			replyIndex = replyIndex+"[reply]".length();
			int fieldsIndex = content.indexOf("[/reply]", replyIndex);
			if (fieldsIndex >= 0) {
				String jsonStr = content.substring(replyIndex,fieldsIndex);
				try {
					replyComment = JSON.parseObject(jsonStr, ReplyComment.class);
					fieldsIndex = fieldsIndex + "[/reply]".length();
					// Any text before the opening tag is dropped along with the block.
					content = content.substring(fieldsIndex);
				} catch (JSONException e) {
					// Not a valid reply block: the text is kept whole.
				}
			}
		}
		super.setContent(content);
		// The spannable is built from getContent, so it matches whatever the superclass stored.
		this.showSpanContent = EmojiHelper.buildEmojiSpannable(VideoHomeApplication.getInstance(), this.getContent());
	}
	
	/**
	 * The quoted comment from a reply block, holding the quote text, the author id and the
	 * nickname.
	 */
	public static class ReplyComment{
		@JSONField(name = "quote")
		private String content;
		/** 用户ID */
		@JSONField(name = "uid")
		public long userId;
		/** 用户昵称*/
		@JSONField(name = "nick")
		public String nickName;
		/**
		 * Has no setter of its own; it is only rebuilt when content is set through setContent.
		 */
		private CharSequence spannableString;
		public String getContent() {
			return content;
		}
		public CharSequence getSpannableString() {
			return spannableString;
		}
		public void setContent(String content) {
			this.content = content;
			spannableString = EmojiHelper.buildEmojiSpannable(VideoHomeApplication.getInstance(), content);
		}
		
	}
}
