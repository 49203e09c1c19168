package org.selbemex.bean;

import java.util.List;

/**
 * 分页视频列表：总数、总页数与当前页记录
 */
public class VideosLooked {
	private String totalCount;
	private String totalPage;
	private List<Videoinfo> records;

	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}
	public List<Videoinfo> getRecords() {
		return records;
	}
	public void setRecords(List<Videoinfo> records) {
		this.records = records;
	}
}
