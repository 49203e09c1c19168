package org.selbemex.bean;

import java.io.Serializable;

/**
 * 视频信息：列表、评论、上传队列共用；通过 Intent 传递
 */
public class Videoinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String videoid;
	private String videoName;
	private String videoImgurl;
	private String videotime;
	private String clicknum;
	private String content;
	private String source;
	private String support;
	private Boolean issupport = false;
	private Userinfo user;
	private String jindu = "";
	private String title;
	private String token;
	private String upstate;
	private String upurl;
	private String size;
	private String isok;
	private String addresspath;
	private String biaoqian;
	private String miaoshu;
	private boolean isstore;
	private boolean digg;
	private boolean bury;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVideoid() {
		return videoid;
	}
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoImgurl() {
		return videoImgurl;
	}
	public void setVideoImgurl(String videoImgurl) {
		this.videoImgurl = videoImgurl;
	}
	public String getVideotime() {
		return videotime;
	}
	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}
	public String getClicknum() {
		return clicknum;
	}
	public void setClicknum(String clicknum) {
		this.clicknum = clicknum;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getSupport() {
		return support;
	}
	public void setSupport(String support) {
		this.support = support;
	}
	public Boolean getIssupport() {
		return issupport;
	}
	public void setIssupport(Boolean issupport) {
		this.issupport = issupport;
	}
	public Userinfo getUser() {
		return user;
	}
	public void setUser(Userinfo user) {
		this.user = user;
	}
	public String getJindu() {
		return jindu;
	}
	public void setJindu(String jindu) {
		this.jindu = jindu;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUpstate() {
		return upstate;
	}
	public void setUpstate(String upstate) {
		this.upstate = upstate;
	}
	public String getUpurl() {
		return upurl;
	}
	public void setUpurl(String upurl) {
		this.upurl = upurl;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getIsok() {
		return isok;
	}
	public void setIsok(String isok) {
		this.isok = isok;
	}
	public String getAddresspath() {
		return addresspath;
	}
	public void setAddresspath(String addresspath) {
		this.addresspath = addresspath;
	}
	public String getBiaoqian() {
		return biaoqian;
	}
	public void setBiaoqian(String biaoqian) {
		this.biaoqian = biaoqian;
	}
	public String getMiaoshu() {
		return miaoshu;
	}
	public void setMiaoshu(String miaoshu) {
		this.miaoshu = miaoshu;
	}
	public boolean getIsstore() {
		return isstore;
	}
	public void setIsstore(boolean isstore) {
		this.isstore = isstore;
	}
	public boolean getDigg() {
		return digg;
	}
	public void setDigg(boolean digg) {
		this.digg = digg;
	}
	public boolean getBury() {
		return bury;
	}
	public void setBury(boolean bury) {
		this.bury = bury;
	}
}
