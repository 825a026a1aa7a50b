/*
 * Order data a game fills before paying. PayCenter reads the amount, server id, order id and
 * extend info through the getters and sends them as amount, psid, order_id and extend. name and
 * description are public fields with no accessors.
 */
package com.nortavo.platform.model;

/**
 * 支付信息：amount 为元，name 和 description 在支付窗口展示
 */
public final class WMPayInfo {
	public String amount;
	public String name;
	public String description;
	private String serverId;
	private String orderId;
	private String extendInfo;

	public final String getAmount() {
		return amount;
	}

	public final void setAmount(String amount) {
		this.amount = amount;
	}

	public final String getServerId() {
		return serverId;
	}

	public final void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public final String getOrderId() {
		return orderId;
	}

	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public final String getExtendInfo() {
		return extendInfo;
	}

	public final void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
