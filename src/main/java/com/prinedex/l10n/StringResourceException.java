/*
 * Checked exception raised by StringResourceManager's loading paths. It carries the manager that
 * raised it, with or without a message and cause.
 */
package com.prinedex.l10n;

public class StringResourceException extends Exception {
	final StringResourceManager manager;
	
	public StringResourceException(StringResourceManager manager) {
		super();
		this.manager = manager;
	}

	public StringResourceException(StringResourceManager manager, String msg, Throwable cause) {
		super( msg, cause );
		this.manager = manager;
	}
}
