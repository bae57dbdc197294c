/*
 * Holds one prefix translation row: its ID, owning provider ID, and the incoming and outgoing
 * prefixes.
 */
package cyraDex;

public class CyraDexDTO {
	public Long translationID;
	public Long providerID;
	public String incomingPrefix;
	public String outgoingPrefix;
	
	public String toString() {
		return "translationID=" + translationID;
	}
}
