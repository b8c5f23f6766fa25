/*
 * Groups connection state, host, shell path and remote screen settings as plain fields.
 */
package com.solrotia.gwtclient.GwtClient;

public class Rapconn {
	int state;
	String  shellpath;
	String  hostname;
	Boolean screenready;
	int     screenWidth;
	int     screenHeight;
	int     serverBpp;
	int     keyboardLayout;
}
