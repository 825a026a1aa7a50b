/*
 * STAND-IN of the third-party payment SDK (com.switfpass.pay): the pay request handed to
 * PayPlugin.
 */
package com.switfpass.pay.bean;

public final class RequestMsg {
    private String tokenId;
    private String tradeType;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeType() {
        return tradeType;
    }
}
