/*
 * Plain holder for an event's business attributes: action, type, description, item id and
 * attributes, and pay channel. Each is set and read through a matching accessor pair with no
 * validation.
 */
package com.jaltevia.gs.bean;

import com.google.gson.JsonObject;

/**
 * 打点与支付相关的业务属性
 */
public class GSBusinessAttrBean {
	private String action;
	private String eventType;
	private String eventDesc;
	private String itemId;
	/**
	 * Kept by reference; changes the caller makes to the JsonObject after setItemAttr are visible
	 * here.
	 */
	private JsonObject itemAttr;
	/**
	 * 支付渠道
	 */
	private String payChannel;

	public String getAction() {
		return action;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public String getEventType() {
		return eventType;
	}

	public JsonObject getItemAttr() {
		return itemAttr;
	}

	public String getItemId() {
		return itemId;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setEventDesc(String desc) {
		this.eventDesc = desc;
	}

	public void setEventType(String type) {
		this.eventType = type;
	}

	public void setItemAttr(JsonObject attr) {
		this.itemAttr = attr;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}
}
