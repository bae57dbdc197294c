/*
 * Tests provider balances and leases: balance rows load through the provider cache's reload, and a
 * lease may grow only while it stays within balance plus credit limit.
 */
package provider;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Balance and lease. IDs 2000-2099. */
class ProviderBalanceTest {

    /**
     * Each provider gets a matching balance row; here the balance cache is filled only through
     * ProviderRepository reloads.
     */
    static void providerWithBalance(long id, double balance, double credit, long time) throws Exception {
        Db.exec("insert into smsProvider (smspID, smspName, smspLastModificationTime) values (?,?,?)", id, "balance-" + id, time);
        Db.exec("insert into smsProviderBalance (spbProviderID, spbProviderBalance, spbCreditLimit) values (?,?,?)", id, balance, credit);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        providerWithBalance(2001, 100, 50, 0);
        providerWithBalance(2002, 7, 0, 0);
        ProviderRepository.getInstance().reload(true);
    }

    @Test
    void leaseIsGrantedWithinBalanceAndCredit() {
        ProviderBalanceDTO balance = ProviderBalanceRepository.getInstance().getBalanceUsingProviderID(2001);
        assertEquals(100, balance.providerBalance);
        assertEquals(50, balance.creditLimit);
        // 150 equals balance 100 plus credit 50, so the full total is allowed; giving 20 back
        // leaves 130.
        assertTrue(balance.increaseLeaseAmount(150));
        balance.decreaseLeaseAmount(20);
        assertEquals(130, balance.leaseDTO.leaseAmount);
    }

    @Test
    void balancesLoadAtFullAndFirstIncrementalLoad() throws Exception {
        assertEquals(7, ProviderBalanceRepository.getInstance().getBalanceUsingProviderID(2002).providerBalance);
        long time = Db.later();
        providerWithBalance(2003, 9, 1, time);
        Db.incremental(ProviderRepository.getInstance(), time);
        // Total credit limit is balance plus credit: 9 + 1 = 10.
        assertEquals(10, ProviderBalanceRepository.getInstance().getBalanceUsingProviderID(2003).getTotalCreditLimit());
    }

    @Test
    void leasePastBalancePlusCreditIsRefusedAndChangesNothing() {
        ProviderBalanceDTO balance = new ProviderBalanceDTO(1, 100, 50, new LeaseDTO());
        assertTrue(balance.increaseLeaseAmount(120));
        // 120 + 40 = 160 passes the 150 limit, so the call fails and the lease stays at 120.
        assertFalse(balance.increaseLeaseAmount(40));
        assertEquals(120, balance.leaseDTO.leaseAmount);
    }
}
