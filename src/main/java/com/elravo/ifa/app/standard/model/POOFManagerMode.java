/*
 * Describes one fund manager with id, name, sex, avatar, holding duration and holding return rate,
 * all strings behind plain accessors, and implements Serializable.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding a field
 * breaks the reading of instances serialized before the change.
 */
public class POOFManagerMode implements Serializable{
	private String managerId;
	private String managerName;
	private String sex;
	/**
	 * holdingDuration and holdingReturnRate are unparsed text; no unit or number format is
	 * enforced here.
	 */
	private String holdingDuration;
	private String holdingReturnRate;
	private String avatar;
	public String getAvatar() {
		return avatar;
	}
	public String getHoldingDuration() {
		return holdingDuration;
	}
	public String getHoldingReturnRate() {
		return holdingReturnRate;
	}
	public String getManagerId() {
		return managerId;
	}
	public String getManagerName() {
		return managerName;
	}
	public String getSex() {
		return sex;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setHoldingDuration(String holdingDuration) {
		this.holdingDuration = holdingDuration;
	}
	public void setHoldingReturnRate(String holdingReturnRate) {
		this.holdingReturnRate = holdingReturnRate;
	}
	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}
	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	
}
