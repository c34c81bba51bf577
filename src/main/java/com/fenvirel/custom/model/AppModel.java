/*
 * Describes one app as fastjson reads it from JSON, with each JSONField naming the key that fills
 * a field, for example app_id into id and wait into queueLength. Nested manager data arrives as an
 * AppManagerModel. Two checks turn raw integer codes into booleans, and toString writes the whole
 * object back out as JSON.
 */
package com.fenvirel.custom.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AppModel implements Serializable{

	/**
	 * The JSON key app_id, not id, fills this field, and toString writes it back under that same
	 * key.
	 */
	@JSONField(name="app_id")
	private long id;
	/**
	 * 应用名称
	 */
	@JSONField(name="name")
	private String name;
	
	/**
	 * 应用图标地址
	 */
	@JSONField(name="icon")
	private String iconUrl;
	
	/**
	 * 应用头像地址
	 */
	@JSONField(name="headicon")
	private String ownerIcon;
	@JSONField(name="nickname")
	private String ownerName;
	@JSONField(name="user_id")
	private long ownerId;
	
	@JSONField(name="status")
	private int status;
	
	/**
	 * 头部banner图地址
	 */
	@JSONField(name="banner")
	private String bannerUrl;
	/**
	 * 应用简介
	 */
	@JSONField(name="signature")
	private String signature;
	
	@JSONField(name="category")
	private int category;
	
	/**
	 * 付费等级
	 */
	@JSONField(name="permission")
	private int permission;
	
	/**
	 * Unlike the other fields this one has no JSONField, so fastjson matches it through setBlock
	 * and getBlock by the property name block.
	 */
	private int block;
	
	
	@JSONField(name="total_download")
	private int totalDownloadNum;
	
	@JSONField(name="download_url")
	private String downloadUrl;
	
	/**
	 * app对应管理者
	 */
	@JSONField(name="manager")
	private AppManagerModel manager;
	
	/**
	 * style数据
	 */
	@JSONField(name="style")
	private String style;
	
	/**
	 * 版本id
	 */
	@JSONField(name="version_id")
	private int versionId;
	
	@JSONField(name="style_version_id")
	private int styleVersionId;
	
	/**
	 * 付费理由
	 */
	@JSONField(name="audit")
	private int reason;
	
	/**
	 * 排队长度
	 */
	@JSONField(name="wait")
	private int queueLength;

	@JSONField(name="time")
	private long time;
	
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getOwnerIcon() {
		return ownerIcon;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public int getStatus() {
		return status;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getSignature() {
		return signature;
	}

	public int getCategory() {
		return category;
	}

	public int getPermission() {
		return permission;
	}

	public int getBlock() {
		return block;
	}

	public int getTotalDownloadNum() {
		return totalDownloadNum;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public AppManagerModel getManager() {
		return manager;
	}

	public String getStyle() {
		return style;
	}
	
	public int getVersionId() {
		return versionId;
	}

	public void setId(long id) {
		this.id = id;
	}

	
	/**
	 * Returns the code read from the JSON key audit; the Java name reason differs from that key.
	 */
	public int getReason() {
		return reason;
	}

	public int getQueueLength() {
		return queueLength;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setQueueLength(int queueLength) {
		this.queueLength = queueLength;
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setOwnerIcon(String ownerIcon) {
		this.ownerIcon = ownerIcon;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public void setTotalDownloadNum(int totalDownloadNum) {
		this.totalDownloadNum = totalDownloadNum;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public void setManager(AppManagerModel manager) {
		this.manager = manager;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setStyleVersionId(int styleVersionId) {
		this.styleVersionId = styleVersionId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * True only when block is exactly 1; the default 0 and any other code give false, so an app
	 * whose JSON has no block key counts as not needing audit.
	 */
	public boolean needAudit()
	{
		return (block==1);
	}
	
	/**
	 * True only when status equals 2; for example status 1, or the default 0 when the key is
	 * missing, returns false.
	 */
	public boolean isSuccess()
	{
		return (status==2);
	}

	
	/**
	 * Serializes through fastjson, so the output uses the JSONField key names such as app_id and
	 * total_download, and manager is written as a nested object.
	 */
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}

	public long getTime() {
		return time;
	}
	
	public int getStyleVersionId() {
		return styleVersionId;
	}
}
