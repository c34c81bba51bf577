/*
 * Turns a post's content JSON into a typed model chosen by a type string, using fastjson.
 * getContent is the factory. Each nested subclass names the JSON keys its fields bind to through
 * JSONField, so server JSON decodes straight into their setters. The base class has no fields and
 * serves only as the common return type.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BaseContentModels implements Serializable {

	/**
	 * Chooses the subclass by exact, case-sensitive match on type. "img" content is a JSON array
	 * of strings, such as ["a.jpg","b.jpg"], wrapped in an ImageContentModels. "video", "link",
	 * "live", "music" and "sync" content is a JSON object parsed into the matching subclass.
	 * "text", any other value and a null type all return null.
	 */
	public static BaseContentModels getContent(String contentJson, String type) {
		// The constant comes first, so a null type falls through to null instead of throwing.
		if ("img".equals(type)) {
			ImageContentModels obj = new ImageContentModels();
			List<String> images = JSON.parseArray(contentJson, String.class);
			obj.setImageUrls(images);
			return obj;
		} else if ("video".equals(type)) {
			return JSON.parseObject(contentJson, VideoContentModels.class);
		} else if ("text".equals(type)) {
			return null;
		} else if ("link".equals(type)) {
			return JSON.parseObject(contentJson, LinkContentModels.class);
		} else if ("live".equals(type)) {
			return JSON.parseObject(contentJson, LiveContentModels.class);
		} else if ("music".equals(type)) {
			return JSON.parseObject(contentJson, AudioContentModels.class);
		} else if ("sync".equals(type)) {
			return JSON.parseObject(contentJson, RoomContentModels.class);
		}
		return null;
	}

	/**
	 * Image posts hold a list of URLs. getContent fills it through setImageUrls, while the images
	 * key applies only when the class is parsed from a JSON object.
	 */
	public static class ImageContentModels extends BaseContentModels {
		@JSONField(name = "images")
		private List<String> imageUrls;

		public List<String> getImageUrls() {
			return imageUrls;
		}

		public void setImageUrls(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

	}

	/**
	 * Bound from the img_url, video_id and video_url keys; a missing video_id leaves videoId at 0.
	 */
	public static class VideoContentModels extends BaseContentModels {
		@JSONField(name = "img_url")
		private String imageUrl;
		@JSONField(name = "video_id")
		private long videoId;
		@JSONField(name = "video_url")
		private String videoUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public long getVideoId() {
			return videoId;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setVideoId(long videoId) {
			this.videoId = videoId;
		}

		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
	}

	/**
	 * content and title have no JSONField name, so they bind to keys of the same name; the icon
	 * and link keys feed the URL fields.
	 */
	public static class LinkContentModels extends BaseContentModels {
		private String content;
		@JSONField(name = "icon")
		private String iconUrl;
		@JSONField(name = "link")
		private String linkUrl;

		private String title;

		public String getContent() {
			return content;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public String getTitle() {
			return title;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Live content. fastjson parses the time key into a Date, and stateType stays -1 when its key
	 * is absent, which keeps a missing state apart from 0.
	 */
	public static class LiveContentModels extends BaseContentModels {
		@JSONField(name = "img_url")
		private String imageUrl;
		/**
		 * The same video_id key used by the video model holds the live id here.
		 */
		@JSONField(name = "video_id")
		private long liveId;
		@JSONField(name = "time")
		private Date startTime;
		private int stateType = -1;
		@JSONField(name = "tag")
		private String tags;
		private String title;
		private int type;
		@JSONField(name = "url_id")
		private String urlId;
		@JSONField(name = "video_url")
		private String videoUrl;

		public String getImageUrl() {
			return imageUrl;
		}

		public long getLiveId() {
			return liveId;
		}

		public Date getStartTime() {
			return startTime;
		}

		public int getStateType() {
			return stateType;
		}

		public String getTags() {
			return tags;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public String getUrlId() {
			return urlId;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setLiveId(long liveId) {
			this.liveId = liveId;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public void setStateType(int stateType) {
			this.stateType = stateType;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setUrlId(String urlId) {
			this.urlId = urlId;
		}

		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
	}

	/**
	 * Music content read from the music_* keys and img_one. musicPayload has no JSONField name, so
	 * it binds to a musicPayload key as an untyped object.
	 */
	public static class AudioContentModels extends BaseContentModels {
		@JSONField(name = "music_id")
		private long audioId;
		@JSONField(name = "music_singer")
		private String author;
		@JSONField(name = "img_one")
		private String coverImageUrl;
		private Object musicPayload;
		@JSONField(name = "music_name")
		private String name;
		@JSONField(name = "music_path")
		private String url;

		public long getAudioId() {
			return audioId;
		}

		public String getAuthor() {
			return author;
		}

		public String getCoverImageUrl() {
			return coverImageUrl;
		}

		public Object getMusicPayload() {
			return musicPayload;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public void setAudioId(long audioId) {
			this.audioId = audioId;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public void setCoverImageUrl(String coverImageUrl) {
			this.coverImageUrl = coverImageUrl;
		}

		public void setMusicPayload(Object musicPayload) {
			this.musicPayload = musicPayload;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * Room content. Every field reads a sync_-prefixed key; for example, sync_room supplies the
	 * numeric id.
	 */
	public static class RoomContentModels extends BaseContentModels {
		@JSONField(name = "sync_content")
		private String content;
		@JSONField(name = "sync_icon")
		private String icon;
		@JSONField(name = "sync_room")
		private long id;
		@JSONField(name = "sync_message")
		private String intro;
		@JSONField(name = "sync_title")
		private String title;
		@JSONField(name = "sync_type")
		private int type;

		public String getContent() {
			return content;
		}

		public String getIcon() {
			return icon;
		}

		public long getId() {
			return id;
		}

		public String getIntro() {
			return intro;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
