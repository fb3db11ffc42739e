/*
 * Identifies an account by account number, customer number and provider. equals and hashCode use
 * only these three, so ids that differ only in systemID are equal.
 */
package coop.nisc.android.core.pojo.account;

import java.io.Serializable;
import java.util.Objects;

/** The numbers that name an account: account number, customer number and the providing system. */
public class AccountId implements Serializable {
    private Long acctNbr;
    private Long custNbr;
    private String provider;
    /**
     * Both constructors leave this as a fresh SystemId.
     */
    private SystemId systemID = new SystemId();

    public AccountId() {
    }

    public AccountId(Long acctNbr, Long custNbr, String provider) {
        this.acctNbr = acctNbr;
        this.custNbr = custNbr;
        this.provider = provider;
    }

    public Long getAcctNbr() {
        return acctNbr;
    }

    public Long getCustNbr() {
        return custNbr;
    }

    public String getProvider() {
        return provider;
    }

    public SystemId getSystemID() {
        return systemID;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountId)) {
            return false;
        }
        AccountId that = (AccountId) o;
        // Objects.equals lets any of the three be null, so two null account numbers count as
        // equal.
        return Objects.equals(acctNbr, that.acctNbr) && Objects.equals(custNbr, that.custNbr)
                && Objects.equals(provider, that.provider);
    }

    @Override
    public int hashCode() {
        return Objects.hash(acctNbr, custNbr, provider);
    }
}
