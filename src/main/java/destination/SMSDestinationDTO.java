/*
 * Holds one SMS destination row as a Lombok data object and builds a label that joins country name
 * and MCCMNC.
 */
package destination;

import lombok.Data;

import org.eclipse.jetty.util.StringUtil;

@Data
public class SMSDestinationDTO {

	private boolean isDeleted = false;
	private long smsDestinationID;
	private String mccmnc;
	private String networkName;
	private String description;
	private String countryName = "";
	private String countryCode;
	private long creationTime;

	private String[] dialCodes ;
	
	public String getSMSCountryNameWithMCCMNC() {
		
		// Writes "N/A" back into the field when the name is blank, so later getters see it too; a
		// blank name with MCCMNC 47001 gives "N/A(47001)".
		countryName = StringUtil.isBlank(countryName)? "N/A" :countryName ;
		return getCountryName() + "(" + getMccmnc() + ")";
	}
	
}
