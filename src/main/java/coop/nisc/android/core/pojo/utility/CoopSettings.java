package coop.nisc.android.core.pojo.utility;

import coop.nisc.android.core.pojo.usage.BidgelySettings;

import java.math.BigDecimal;

/** The features the co-op turns on for its members. */
public class CoopSettings {
    private boolean enterMeterReadingsEnabled;
    private BidgelySettings mobileBidgelySettings;
    private String autoPayContactTrackingReasonCd;
    private BigDecimal convenienceFee;
    private BigDecimal nsfChargeAmount;
    private boolean useCardCode;
    private boolean allowStoringAccountInfo;
    private boolean showPaymentExtensions;

    public boolean getEnterMeterReadingsEnabled() {
        return enterMeterReadingsEnabled;
    }

    public BidgelySettings getMobileBidgelySettings() {
        return mobileBidgelySettings;
    }

    public String getAutoPayContactTrackingReasonCd() {
        return autoPayContactTrackingReasonCd;
    }

    /** The fee per payment, or null for none. */
    public BigDecimal getConvenienceFee() {
        return convenienceFee;
    }

    /** The charge for a returned (non-sufficient funds) bank payment, or null. */
    public BigDecimal getNsfChargeAmount() {
        return nsfChargeAmount;
    }

    public boolean getUseCardCode() {
        return useCardCode;
    }

    public boolean getAllowStoringAccountInfo() {
        return allowStoringAccountInfo;
    }

    public boolean getShowPaymentExtensions() {
        return showPaymentExtensions;
    }
}
