/*
 * Mutable holder for one rate plan's attributes, reached only through getter and setter pairs.
 */
package rateplan;

public class RatePlanDTO {
	private long ratePlanID;
	private String ratePlanName;
	private String ratePlanDesc;
	private long creationDate;
	private long creatorID;
	/**
	 * Kept as a double percentage and stored by the setter as given, with no rounding.
	 */
	private double ratePlanTaxPercentage;
	/**
	 * Exposed as the boolean property deleted, through isDeleted and setDeleted.
	 */
	private boolean isDeleted;
	private int ratePlanType;
	
	public long getRatePlanID() {
		return ratePlanID;
	}
	public void setRatePlanID(long ratePlanID) {
		this.ratePlanID = ratePlanID;
	}
	public String getRatePlanName() {
		return ratePlanName;
	}
	public void setRatePlanName(String ratePlanName) {
		this.ratePlanName = ratePlanName;
	}
	public String getRatePlanDesc() {
		return ratePlanDesc;
	}
	public void setRatePlanDesc(String ratePlanDesc) {
		this.ratePlanDesc = ratePlanDesc;
	}
	public long getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}
	public long getCreatorID() {
		return creatorID;
	}
	public void setCreatorID(long creatorID) {
		this.creatorID = creatorID;
	}
	public double getRatePlanTaxPercentage() {
		return ratePlanTaxPercentage;
	}
	public void setRatePlanTaxPercentage(double ratePlanTaxPercentage) {
		this.ratePlanTaxPercentage = ratePlanTaxPercentage;
	}
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}
	public int getRatePlanType() {
		return ratePlanType;
	}
	public void setRatePlanType(int ratePlanType) {
		this.ratePlanType = ratePlanType;
	}
}
