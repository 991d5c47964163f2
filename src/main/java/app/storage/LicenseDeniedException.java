/*
 * Checked exception thrown when the server refuses content because of the license.
 */
package app.storage;

public class LicenseDeniedException extends Exception {
	
	public LicenseDeniedException() {
		super();
	}
}
