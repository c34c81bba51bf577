/*
 * Holds the settings for COS storage access: the app id, region and bucket, a temporary credential
 * of secret id, key and session token, its issue and expiry times, a request id and a host format
 * string. Every field is public and also has a plain getter and setter that read and write that
 * same field, so callers may use either way and see the same value.
 */
package com.fenvirel.cos.model;

/**
 * cos数据
 */
public class CosConfigModel {

	/**
	 * appid
	 */
	public String appid;
	
	/**
	 * region
	 */
	public String region;
	
	/**
	 * bucket
	 */
	public String bucket;
	
	/**
	 * cos临时密钥id
	 */
	public String tmpSecretId;
	/**
	 * cos临时密钥
	 */
	public String tmpSecretKey;
	/**
	 * cos临时密钥session
	 */
	public String sessionToken;
	/**
	 * 过期时间
	 */
	public long expiredTime;
	/**
	 * 签发时间
	 */
	public long startTime;
	/**
	 * requestId
	 */
	public String requestId;
	/**
	 * cos地址格式
	 */
	public String hostFormat;
	
	

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getTmpSecretId() {
		return tmpSecretId;
	}

	public void setTmpSecretId(String tmpSecretId) {
		this.tmpSecretId = tmpSecretId;
	}

	public String getTmpSecretKey() {
		return tmpSecretKey;
	}

	public void setTmpSecretKey(String tmpSecretKey) {
		this.tmpSecretKey = tmpSecretKey;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	/**
	 * Returns the expiry time exactly as it was set; no unit conversion happens here and nothing
	 * compares it with startTime.
	 */
	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getHostFormat() {
		return hostFormat;
	}

	public void setHostFormat(String hostFormat) {
		this.hostFormat = hostFormat;
	}
	
}
