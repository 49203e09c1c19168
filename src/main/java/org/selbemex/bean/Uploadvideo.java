package org.selbemex.bean;

/**
 * 上传凭证：token 与上传地址
 */
public class Uploadvideo {
	private String token;
	private String uploadURL;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUploadURL() {
		return uploadURL;
	}
	public void setUploadURL(String uploadURL) {
		this.uploadURL = uploadURL;
	}
}
