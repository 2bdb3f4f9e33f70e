/*
 * Response model for a common API config lookup: a request id, code, message and desc strings, a
 * Long named datart, and a list of ConfigListItem entries, each pairing a popActionName with a
 * controllerActionName. Every field stays null until set, and getInstance delegates to the
 * unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeCommonApiConfigResponseUnmarshaller;

public class InnerDescribeCommonApiConfigResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String desc;
	/**
	 * datart is a boxed Long that stays null until set; nothing in this class reads it.
	 */
	private Long datart;
	private List<ConfigListItem> configList;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getDatart() {
		return datart;
	}

	public void setDatart(Long datart) {
		this.datart = datart;
	}

	/**
	 * Returns the stored list itself, so changes made through it are visible to later callers.
	 */
	public List<ConfigListItem> getConfigList() {
		return configList;
	}

	public void setConfigList(List<ConfigListItem> configList) {
		this.configList = configList;
	}

	/**
	 * One pairing of two action-name Strings. The class does not check uniqueness, so duplicate
	 * pairs can sit in the list side by side.
	 */
	public static class ConfigListItem {

		private String popActionName;
		private String controllerActionName;

		public String getPopActionName() {
			return this.popActionName;
		}

		public void setPopActionName(String popActionName) {
			this.popActionName = popActionName;
		}

		public String getControllerActionName() {
			return this.controllerActionName;
		}

		public void setControllerActionName(String controllerActionName) {
			this.controllerActionName = controllerActionName;
		}
	}

	/**
	 * Passes this object and the context to the static unmarshaller and returns its result.
	 */
	@Override
	public InnerDescribeCommonApiConfigResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeCommonApiConfigResponseUnmarshaller.unmarshall(this, context);
	}

}
