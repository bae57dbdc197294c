/*
 * Holds one dial code row linked to an SMS destination and finds the code's first digit, which
 * SMSDialCodeRepository uses to group code lengths.
 */
package destination;

import lombok.Data;

import org.eclipse.jetty.util.StringUtil;

@Data
public class SMSDialCodeDTO {

	private boolean isDeleted = false;
	private long dcID;
	private long smsDestinationID;
	private String dialCode;

	/**
	 * Skips leading non-digits, so "+880" gives '8'; it throws if the code is blank or has no
	 * digit.
	 */
	public Character getFirstCharOfDialCode() throws Exception {
		if (StringUtil.isBlank(dialCode)) {
			throw new Exception("Empty DialCode for smsDestinationID: " + smsDestinationID);
		}

		for (char ch : dialCode.toCharArray()) {
			if (Character.isDigit(ch)) {
				return ch;
			}
		}

		throw new Exception("Invalid DialCode for smsDestinationID: " + smsDestinationID);
	}
}
