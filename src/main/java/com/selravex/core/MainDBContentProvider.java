/*
 * Concrete provider using all defaults, with debug mode switched off.
 */
package com.selravex.core;

public class MainDBContentProvider extends AbstractMainDBContentProvider {
	public MainDBContentProvider() {
		super();
	}
}
