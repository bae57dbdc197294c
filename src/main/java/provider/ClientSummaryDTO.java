/*
 * Tallies of message segments by outcome are static, so every instance shares one set, and
 * resetValues zeroes them for all instances at once.
 */
package provider;

public class ClientSummaryDTO {
    public static int totalSegment = 0;
    public static int pending=0;
    public static int submitted=0;
    public static int submissionFailed=0;
    public static int delivered=0;
    public static int deliveryFailed=0;
    public static int authorizationFailed=0;

    public void resetValues() {
        this.totalSegment = 0;
        this.pending=0;
        this.submitted=0;
        this.submissionFailed=0;
        this.delivered=0;
        this.deliveryFailed=0;
        this.authorizationFailed=0;
    }
}
