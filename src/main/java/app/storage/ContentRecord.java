/*
 * Holds one article's XML text and revision number as returned by RemoteService.fetchContent.
 */
package app.storage;

public class ContentRecord {
	public String xml;
	public int revision;
	
	public ContentRecord(int ulid, int revision, String xml) {
		this.revision = revision;
		this.xml = xml;
	}
}
