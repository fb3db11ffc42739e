package coop.nisc.android.core.pojo.usage;

import coop.nisc.android.core.pojo.reading.Industry;

import java.util.ArrayList;
import java.util.List;

/** Whether an account can use the energy-insight widgets, and for which of its industries. */
public class BidgelyEligibleAccountInfo {
    private Long acctNbr;
    private boolean eligible;
    private List<Industry> industries = new ArrayList<>();

    public Long getAcctNbr() {
        return acctNbr;
    }

    public boolean getEligible() {
        return eligible;
    }

    public List<Industry> getIndustries() {
        return industries;
    }
}
