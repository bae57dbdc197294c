/*
 * Holds one provider's settings: identity, type, parent, billing policy, activation, and the
 * whitelist and dipping options. Plain getters and setters carry most fields. The two country-list
 * setters instead take a comma-separated string and rebuild a list of IDs from it.
 */
package provider;

import java.util.ArrayList;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProviderDTO { 

	public static Logger logger = LoggerFactory.getLogger(ProviderDTO.class); 
	
	/**
	 * Values meant for providerType; the setter does not check them, so any int is stored.
	 */
	public final static int PROVIDER_TYPE_ORIGINATING = 1;
	public final static int PROVIDER_TYPE_TERMINATING = 2;
	public final static int PROVIDER_TYPE_RESELLER = 3;
	public final static int PROVIDER_TYPE_BOTH = 4;
		
	private long providerID;
	private int providerType;
	private String providerName;
	private String billingPassword;
	private long parentID;
	
	private int billingPolicy;
	private boolean activationStatus;
	
	private boolean enableWhitelist;
	/**
	 * Null until setWhitelistCountryIDList is first called; after that it is always a list,
	 * possibly empty.
	 */
	private ArrayList<Long> whitelistCountryIDList;	
	private boolean enableDipping;
	private ArrayList<Long> dippingCountryIDList;
	private boolean enableDippingCharge;
	
	public long resellerMaskingRatePlanID;
	public long smspResellerNonMaskingRatePlanID;
	
	/**
	 * Values 0, 1 and 3; nothing in this class stores or checks them.
	 */
	public final static  int DELIVERY_TYPE_GET = 0;
	public final static  int BILL_ON_ATTEMPT = 1;
	public final static  int BILL_ON_DELIVERY = 3;
	
	public boolean reponseTimeOut = false;
	
	public long getProviderID() {
		return providerID;
	}
	public void setProviderID(long providerID) {
		this.providerID = providerID;
	}
	public String getProviderName() {
		return providerName;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public String getBillingPassword() {
		return billingPassword;
	}
	public void setBillingPassword(String billingPassword) {
		this.billingPassword = billingPassword;
	}
	public int getProviderType() {
		return providerType;
	}
	public void setProviderType(int providerType) {
		this.providerType = providerType;
	}
	public long getParentID() {
		return parentID;
	}
	public void setParentID(long parentID) {
		this.parentID = parentID;
	}
	
	public int getBillingPolicy() {
		return billingPolicy;
	}
	public void setBillingPolicy(int billingPolicy) {
		this.billingPolicy = billingPolicy;
	}
	public boolean isActive() {
		return activationStatus;
	}
	public void setActivationStatus(boolean activationStatus) {
		this.activationStatus = activationStatus;
	}
	
	public boolean isEnableDipping() {
		return enableDipping;
	}
	public void setEnableDipping(boolean enableDipping) {
		this.enableDipping = enableDipping;
	}
	/**
	 * Returns the stored list itself, so a caller's changes to it change this provider's settings.
	 */
	public ArrayList<Long> getDippingCountryIDList() {
		return dippingCountryIDList;
	}
	/**
	 * Replaces the list on each call. Blank entries are skipped and every other entry is trimmed
	 * and parsed, so "12, ,34 " gives [12, 34] and a null or blank string gives an empty list. A
	 * non-numeric entry throws NumberFormatException, leaving only the IDs parsed before it.
	 */
	public void setDippingCountryIDList(String dippingCountryIDs) {
		dippingCountryIDList = new ArrayList<Long>();
		if(StringUtil.isNotBlank(dippingCountryIDs)) {
			String[] countryIDs = dippingCountryIDs.split(","); 
			for( int i=0; i<countryIDs.length; i++) {
				if(StringUtil.isNotBlank(countryIDs[i])) {
					dippingCountryIDList.add(Long.parseLong(countryIDs[i].trim()));
				}
			}
		}
	}
	public boolean isEnableWhitelist() {
		return enableWhitelist;
	}
	public void setEnableWhitelist(boolean enableWhitelist) {
		this.enableWhitelist = enableWhitelist;
	}
	public ArrayList<Long> getWhitelistCountryIDList() {
		return whitelistCountryIDList;
	}
	/**
	 * Parsed the same way as the dipping list, so " 5,,9" gives [5, 9].
	 */
	public void setWhitelistCountryIDList(String whitelistCountryIDs) {
		whitelistCountryIDList = new ArrayList<Long>();
		if(StringUtil.isNotBlank(whitelistCountryIDs)) {
			String[] countryIDs = whitelistCountryIDs.split(","); 
			for( int i=0; i<countryIDs.length; i++) {
				if(StringUtil.isNotBlank(countryIDs[i])) {
					whitelistCountryIDList.add(Long.parseLong(countryIDs[i].trim()));				
				}
			}
		}
	}
	public boolean isEnableDippingCharge() {
		return enableDippingCharge;
	}
	public void setEnableDippingCharge(boolean enableDippingCharge) {
		this.enableDippingCharge = enableDippingCharge;
	}
	
	
	
	
}
