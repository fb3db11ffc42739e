package coop.nisc.android.core.pojo.usage;

/** Whether an account can use the energy-insight widgets. */
public class BidgelyEligibleAccountInfo {
    private Long acctNbr;
    private boolean eligible;

    public Long getAcctNbr() {
        return acctNbr;
    }

    public boolean getEligible() {
        return eligible;
    }
}
