// Stand-in for part of the PelmeVex ad SDK (outside SDK, not rebuilt): the device's public address.
package com.pelmevex.android.service.geography;

public class Address {
	public String ipAddress;

	public Address(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
