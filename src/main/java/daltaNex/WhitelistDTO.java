/*
 * Mutable whitelist row that WhitelistRepository fills and re-keys in place; it inherits Object's
 * equals and hashCode, so the HashSets holding it match entries by identity.
 */
package daltaNex;

public class WhitelistDTO {
    public long whitelistID;
    public long providerID;
    public long profileID;
    public long countryID;
    public String content;
    public boolean status;
    public String contentID = null;
    public int messageType = 1;

    public WhitelistDTO() {
    }

    public String toString() {
        return "WhitelistDTO{whitelistID=" + this.whitelistID + ", providerID=" + this.providerID + ", smsCountryID=" + this.countryID + ", content='" + this.content + '\'' + ", status=" + this.status + '}';
    }
}
