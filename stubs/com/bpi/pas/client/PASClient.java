package com.bpi.pas.client;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the PAS purchase and activation client, which is a billing service and not
 * available here. It never sells anything: the product always answers unactivated.
 */
public class PASClient {

	private MIDlet midlet;
	private Displayable menu;

	public PASClient(int productId) {
	}

	public void initPASClient(MIDlet midlet, Displayable menu, Object listener) {
		this.midlet = midlet;
		this.menu = menu;
	}

	public boolean productIsActivated() {
		return false;
	}

	public void setDisplayableMenu(Displayable menu) {
		this.menu = menu;
	}

	public void showTnC() {
		System.out.println("PAS stand-in: no purchase service, the product stays unactivated");
		Display.getDisplay(midlet).setCurrent(new Alert("PAS", "Purchase is not available.", null, AlertType.INFO), menu);
	}

	public void PASClose() {
	}
}
