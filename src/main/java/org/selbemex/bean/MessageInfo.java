package org.selbemex.bean;

/**
 * 接口返回的状态码与提示信息
 */
public class MessageInfo {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
