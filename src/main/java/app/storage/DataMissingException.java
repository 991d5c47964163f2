/*
 * Checked exception thrown when a remote call yields no result.
 */
package app.storage;

public class DataMissingException extends Exception {
	
	public DataMissingException() {
		super();
	}
}
