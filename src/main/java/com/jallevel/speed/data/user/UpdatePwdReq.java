/*
 * Request data carrying a phone number with the old and the new password, on top of BaseReq.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseReq;

public class UpdatePwdReq extends BaseReq {

	private String phone;
	private String oldPassword;
	private String updatePassword;

	public String getOldPassword() {
		return oldPassword;
	}

	public String getPhone() {
		return phone;
	}

	public String getUpdatePassword() {
		return updatePassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUpdatePassword(String updatePassword) {
		this.updatePassword = updatePassword;
	}
	
	@Override
	public String toString() {
		// Appends each field in declaration order; StringBuilder prints null for any field that
		// was never set.
		StringBuilder builder = new StringBuilder();
		builder.append("UpdatePwdReq [phone=")
				.append(phone)
				.append(", oldPassword=")
				.append(oldPassword)
				.append(", updatePassword=")
				.append(updatePassword)
				.append("]");
		return builder.toString();
	}

}
