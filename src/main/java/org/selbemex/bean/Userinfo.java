package org.selbemex.bean;

import android.graphics.Bitmap;
import java.io.Serializable;

/**
 * 用户信息；head 为登录后服务器下发的通行证
 */
public class Userinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String imageUrl;
	private String link;
	private String visited;
	private String head;
	private String address;
	private String birday;
	private String tephone;
	private String qq;
	private String qian;
	private String realname;
	private String support;
	private transient Bitmap bitmapImage;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setVisited(String visited) {
		this.visited = visited;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBirday() {
		return birday;
	}
	public void setBirday(String birday) {
		this.birday = birday;
	}
	public String getTephone() {
		return tephone;
	}
	public void setTephone(String tephone) {
		this.tephone = tephone;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getQian() {
		return qian;
	}
	public void setQian(String qian) {
		this.qian = qian;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setSupport(String support) {
		this.support = support;
	}
	public void setBitmapImage(Bitmap bitmapImage) {
		this.bitmapImage = bitmapImage;
	}
}
