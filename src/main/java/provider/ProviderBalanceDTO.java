/*
 * Holds one provider's balance and credit limit and uses them to limit leasing: synchronized
 * methods change the amounts, and increaseLeaseAmount accepts a lease only while balance plus
 * credit, minus what is already leased, covers it.
 */
package provider;

public class ProviderBalanceDTO{
	
	private long providerID;
	/**
	 * These public fields are written directly by the repository reload, outside this object's
	 * lock, and volatile makes those writes visible to other threads.
	 */
	public volatile double providerBalance;
	public volatile double creditLimit;
	public LeaseDTO leaseDTO = new LeaseDTO();
	
	public long getProviderID() {
		return providerID;
	}
	public void setProviderID(long providerID) {
		this.providerID = providerID;
	}
		
	public synchronized void increaseBalance(double amount) {
		this.providerBalance += amount;
	}
	
	public synchronized void decreaseBalance(double amount) {
		this.providerBalance -= amount;
	}
	
	public synchronized void increseCredit(double amount) {
		this.creditLimit += amount;
	}
	
	public synchronized void decreaseCredit(double amount) {
		this.creditLimit -= amount;
	}
	
	public synchronized double getTotalCreditLimit() {
		return providerBalance + creditLimit;
	}
	
	public synchronized boolean increaseLeaseAmount(double amount) {
		// Example: balance 50 and credit 30, with 70 already leased, leaves 10, so a request of 15
		// is refused and nothing changes.
		double availableAmount = getTotalCreditLimit() - leaseDTO.leaseAmount;
		if(availableAmount < amount) {
			return false;
		}
		leaseDTO.increaseLeaseAmount(amount);
		return true;
	}
	
	public synchronized void decreaseLeaseAmount(double amount) {
		leaseDTO.decreaseLeaseAmount(amount);
	}
	
	public ProviderBalanceDTO(long providerID, double providerBalance, double creditLimit, LeaseDTO leaseDTO) {
		super();
		this.providerID = providerID;
		this.providerBalance = providerBalance;
		this.creditLimit = creditLimit;
		this.leaseDTO = leaseDTO;
	}
	
	
	
	public ProviderBalanceDTO() {}
}
