/*
 * Holds one destination rate: the rate for an SMS country under a rate plan, with its effective
 * date and status. Status values come from the three constants, and expired rows are excluded when
 * DestRatePlanRepository loads a plan and removed on reload.
 */
package rate;

public class DestRatePlanDTO {

    public long drpID;
    public long ratePlanID;
    public long smsCountryID;
    public double rate;
    public long effectiveDate;
    public long rateStatus;
    public long carrierID;

    public static final int RATE_STATUS_ACTIVE = 1;
    public static final int RATE_STATUS_BLOCKED = 2;
    public static final int RATE_STATUS_EXPIRED = 3;



    @Override
    public String toString() {
        return "DestRatePlanDTO{" +
                "drpID=" + drpID +
                ", ratePlanID=" + ratePlanID +
                ", smsCountryID=" + smsCountryID +
                ", rate=" + rate +
                ", effectiveDate=" + effectiveDate +
                ", rateStatus=" + rateStatus +
                ", carrierID=" + carrierID +
                '}';
    }
}
