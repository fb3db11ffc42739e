/*
 * Read-only holder of a prepaid account's id, provider, average daily kilowatt-hours, last month's
 * use and last payment; it has no setters or constructor arguments, and each getter returns the
 * stored BigDecimal, which may be null.
 */
package coop.nisc.android.core.pojo.prepaid;

import java.math.BigDecimal;

/** Recent use and payments of a prepaid account; each amount may be missing. */
public class PrepaidHistory {
    private String accountId;
    private String provider;
    private BigDecimal averageDailyKiloWattHour;
    private BigDecimal amountUsedLastMonth;
    private BigDecimal lastPaymentAmount;

    public String getAccountId() {
        return accountId;
    }

    public String getProvider() {
        return provider;
    }

    public BigDecimal getAverageDailyKiloWattHour() {
        return averageDailyKiloWattHour;
    }

    public BigDecimal getAmountUsedLastMonth() {
        return amountUsedLastMonth;
    }

    public BigDecimal getLastPaymentAmount() {
        return lastPaymentAmount;
    }
}
