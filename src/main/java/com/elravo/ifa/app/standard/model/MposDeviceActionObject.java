/*
 * Groups two DeviceInfo references, fa and user, with accessors that store and return the
 * references unchanged.
 */
package com.elravo.ifa.app.standard.model;

public class MposDeviceActionObject {
	private DeviceInfo fa;
	private DeviceInfo user;
	public DeviceInfo getFa() {
		return fa;
	}
	public DeviceInfo getUser() {
		return user;
	}
	public void setFa(DeviceInfo fa) {
		this.fa = fa;
	}
	public void setUser(DeviceInfo user) {
		this.user = user;
	}

	
}
