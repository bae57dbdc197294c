package provider;

/**
 * Running lease amount. decreaseLeaseAmount has no lower bound, so the amount can go negative.
 */
public class LeaseDTO {

    public volatile double leaseAmount = 0.0d;

    public void increaseLeaseAmount(double amount) {
        leaseAmount += amount;
    }

    public void decreaseLeaseAmount(double amount) {
        leaseAmount -= amount;
    }

}
