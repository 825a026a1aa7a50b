package com.nortavo.platform.model;

/**
 *  用户信息
 */
public final class WMUserInfo {

	/**
	 * Fields without initializers stay null until set, while the customer-service and tips fields
	 * default to empty strings.
	 */
	private String uid;
	private String username;
	private String face;
	// 余额
	private String money;
	// 是否显示支付
	private Boolean showPay;
	// 客服qq
	private String kefuQQ = "";
	// 客服微信
	private String kefuWechat = "";
	// 客服电话
	private String kefuMobile = "";
	// 领取说明
	private String tips1 = "";
	private String tips2 = "";

	// 经验进度
	private String vipProgress = "0";
	// 等级
	private String vipLevel = "0";
	/**
	 * The VIP values are strings defaulting to "0", so numeric parsing works before any server
	 * data arrives; the setters accept null or non-numeric text unchecked.
	 */
	private String vipNextLevel = "0";
	// 签到状态：0未签到，1已签到
	private int sign = 0;

	public final String getVipProgress() {
		return vipProgress;
	}

	public final void setVipProgress(String vipProgress) {
		this.vipProgress = vipProgress;
	}

	public final String getVipLevel() {
		return vipLevel;
	}

	public final void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public final String getVipNextLevel() {
		return vipNextLevel;
	}

	public final void setVipNextLevel(String vipNextLevel) {
		this.vipNextLevel = vipNextLevel;
	}

	/**
	 * @return the tips1
	 */
	public final String getTips1() {
		return tips1;
	}

	/**
	 * @param tips1 the tips1 to set
	 */
	public final void setTips1(String tips1) {
		this.tips1 = tips1;
	}

	/**
	 * @return the tips2
	 */
	public final String getTips2() {
		return tips2;
	}

	/**
	 * @param tips2 the tips2 to set
	 */
	public final void setTips2(String tips2) {
		this.tips2 = tips2;
	}

	/**
	 * @return the kefuWechat
	 */
	public final String getKefuWechat() {
		return kefuWechat;
	}

	/**
	 * @param kefuWechat the kefuWechat to set
	 */
	public final void setKefuWechat(String kefuWechat) {
		this.kefuWechat = kefuWechat;
	}

	/**
	 * @return the kefuQQ
	 */
	public final String getKefuQQ() {
		return kefuQQ;
	}

	/**
	 * @param kefuQQ the kefuQQ to set
	 */
	public final void setKefuQQ(String kefuQQ) {
		this.kefuQQ = kefuQQ;
	}

	/**
	 * @return the kefuMobile
	 */
	public final String getKefuMobile() {
		return kefuMobile;
	}

	/**
	 * @param kefuMobile the kefuMobile to set
	 */
	public final void setKefuMobile(String kefuMobile) {
		this.kefuMobile = kefuMobile;
	}

	/**
	 * @param uid the uid to set
	 */
	public final void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the face
	 */
	public final String getFace() {
		return face;
	}

	/**
	 * @param face the face to set
	 */
	public final void setFace(String face) {
		this.face = face;
	}

	/**
	 * @return the username
	 */
	public final String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public final void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the money
	 */
	public final String getMoney() {
		return money;
	}

	/**
	 * @param money the money to set
	 */
	public final void setMoney(String money) {
		this.money = money;
	}

	/**
	 * @return the showPay
	 */
	public final Boolean getShowPay() {
		// Returns a boxed Boolean that is null until set; using it directly in a condition then
		// throws NullPointerException.
		return showPay;
	}

	/**
	 * @param showPay the showPay to set
	 */
	public final void setShowPay(Boolean showPay) {
		this.showPay = showPay;
	}

	/**
	 * @return 签到状态：0未签到，1已签到
	 */
	public final int getSign() {
		return sign;
	}

	/**
	 * @param sign 签到状态：0未签到，1已签到
	 */
	public final void setSign(int sign) {
		// Any int is stored; nothing limits it to the documented 0 or 1.
		this.sign = sign;
	}
}
