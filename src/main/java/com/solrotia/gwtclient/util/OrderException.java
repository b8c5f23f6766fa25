/*
 * Checked exception that carries an optional message and no other state.
 */
package com.solrotia.gwtclient.util;

public class OrderException extends Exception {
	public OrderException() {
		super();
	}

	public OrderException(String s) {
		super(s);
	}
}
