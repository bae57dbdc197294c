/*
 * Holds one mask's cached row values, plus the extra provider IDs the mask is assigned to, and
 * defines int codes for mask ID types, statuses and rate types. MaskRepository creates and updates
 * these objects, and it tests maskIDType against MASK_ID_TYPE_MASK when deciding whether a
 * provider may use a mask.
 */
package mask;

import java.util.HashMap;

public class MaskDTO {
  public static final int MASK_ACTIVE = 1;

  public static int SMS_MASK_STATUS_APPROVED = 1;
  public static int SMS_MASK_STATUS_CANCELED = 2;
  public static int SMS_MASK_STATUS_PENDING = 3;

  public static final int MASK_ID_TYPE_MASK = 1;
  public static final int MASK_ID_TYPE_SHORT_CODE = 2;
  public static final int MASK_ID_TYPE_LONG_CODE = 3;

  public static final int MASK_DISABLE = 1;

  public static final int MASK_RATE_TYPE_MONTHLY = 1;
  public static final int MASK_RATE_TYPE_PER_SMS = 2;

  public long maskID;
  public String maskName;
  public long maskProviderID;
  public String maskProviderName;
  public long maskLastModificationTime;
  public int maskIDType;
  public long maskProfileID;
  public boolean isTwoWayEnable;
  public boolean isInbox;
  public double maskPerSMSCost;
  public boolean maskEnable;

  /**
   * Used as a set of provider IDs. MaskRepository stores each provider ID as both key and value
   * and tests membership with containsKey.
   */
  public HashMap<Long, Long> assignedProviderIDMap = new HashMap<>();

  @Override
  public String toString() {
    // The label maskStatus prints the maskEnable flag. Type, profile, cost and assignment fields
    // are left out of the text.
    return "SMSMaskDTO{" +
            "maskID=" + maskID +
            ", maskName='" + maskName + '\'' +
            ", maskProviderID=" + maskProviderID +
            ", maskProviderName='" + maskProviderName + '\'' +
            ", maskStatus=" + maskEnable +
            ", maskLastModificationTime=" + maskLastModificationTime +
            '}';
  }
}
