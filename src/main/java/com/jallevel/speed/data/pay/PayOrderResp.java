/*
 * Extends BaseResp with fifteen String fields and one Integer, orderAmt, covering an amount, a
 * url, transaction and order identifiers and a set of merchant-related strings. Each field has a
 * getter and setter that store and return the value unchanged, with no checks or conversion.
 */
package com.jallevel.speed.data.pay;

import com.jallevel.speed.data.BaseResp;

public class PayOrderResp extends BaseResp {
    /**
     * An Integer rather than int, so it can be null; getOrderAmt returns the wrapper unchanged,
     * and unboxing an unset value into an int throws NullPointerException.
     */
    private Integer orderAmt;
    private String url; // string url

    private String transaction; // string 流水号
    /**
     * OrderId starts with a capital; getOrderId and setOrderId are its accessors.
     */
    private String OrderId; // string 订单号
    private String appId;

    private String merchantId; // string 商户号
    private String nonceStr; // string 随机字符串
    private String packageValue; // string
    private String prepayId; // string 预支付交易串
    /**
     * Kept as a String, not a numeric type, so it is passed on exactly as stored with no
     * conversion.
     */
    private String timeStamp; // string 时间戳
    private String sign; // string 签名
    private String orderDesc;
    private String notifyUrl;
    private String sellerId;
    private String merchantKey;
    private String tokenId;
    
    public String getAppId() {
		return appId;
	}
	public String getMerchantId() {
        return merchantId;
    }
	public String getMerchantKey() {
		return merchantKey;
	}

	public String getNonceStr() {
        return nonceStr;
    }

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public Integer getOrderAmt() {
		return orderAmt;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public String getOrderId() {
        return OrderId;
    }

	public String getPackageValue() {
        return packageValue;
    }

	public String getPrepayId() {
        return prepayId;
    }

    public String getSellerId() {
		return sellerId;
	}

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTokenId() {
		return tokenId;
	}

    public String getTransaction() {
        return transaction;
    }

    public String getUrl() {
        return url;
    }

    public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
	public void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}
	public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public void setOrderAmt(Integer orderAmt) {
		this.orderAmt = orderAmt;
	}
	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}
	/**
	 * The parameter orderId differs from the field OrderId only in case, so the plain assignment
	 * reaches the field without this.
	 */
	public void setOrderId(String orderId) {
        OrderId = orderId;
    }
	public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }
	public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	public void setSign(String sign) {
        this.sign = sign;
    }
	public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	/**
	 * Prints all sixteen fields of this class but not BaseResp's result or msg; unset fields
	 * appear as null.
	 */
	@Override
	public String toString() {
		return "PayOrderResp{" +
				"transaction='" + transaction + '\'' +
				", OrderId='" + OrderId + '\'' +
				", url='" + url + '\'' +
				", appId='" + appId + '\'' +
				", merchantId='" + merchantId + '\'' +
				", nonceStr='" + nonceStr + '\'' +
				", packageValue='" + packageValue + '\'' +
				", prepayId='" + prepayId + '\'' +
				", timeStamp='" + timeStamp + '\'' +
				", sign='" + sign + '\'' +
				", orderDesc='" + orderDesc + '\'' +
				", notifyUrl='" + notifyUrl + '\'' +
				", sellerId='" + sellerId + '\'' +
				", orderAmt=" + orderAmt +
				", merchantKey='" + merchantKey + '\'' +
				", tokenId='" + tokenId + '\'' +
				'}';
	}
}
