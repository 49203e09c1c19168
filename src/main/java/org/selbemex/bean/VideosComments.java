package org.selbemex.bean;

import java.util.List;

/**
 * 评论列表：总数与当前页评论
 */
public class VideosComments {
	private String totalCount;
	private List<Videoinfo> records;

	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public List<Videoinfo> getRecords() {
		return records;
	}
	public void setRecords(List<Videoinfo> records) {
		this.records = records;
	}
}
