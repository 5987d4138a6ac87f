// Stands in for com.novoda.location.exception.NoProviderAvailable (novoda "location" library, served by no registry here).
package com.novoda.location.exception;

/** Thrown when updates are asked for while no location provider is enabled. */
public class NoProviderAvailable extends Exception {

	private static final long serialVersionUID = 1L;
}
