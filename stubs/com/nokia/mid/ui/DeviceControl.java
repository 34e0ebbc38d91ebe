package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's device control API: this host has no backlight to drive, so the call only
 * logs.
 */
public class DeviceControl {

	public static void setLights(int num, int level) {
		System.out.println("DeviceControl stand-in: lights " + num + " at " + level);
	}
}
