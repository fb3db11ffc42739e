/*
 * Carries the co-op's feature switches, texts and fees, plus nested Bidgely and round-up settings,
 * as Gson fills them from the configuration JSON; they are read only through getters. Missing keys
 * leave primitive flags false and object fields null, so callers check for null on object values.
 * The service-to-industry map is the exception, because its getter substitutes an empty map. The
 * parcel form is a single JSON string, written by writeToParcel and read back by CREATOR.
 */
package coop.nisc.android.core.pojo.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import coop.nisc.android.core.pojo.bill.RoundUpSettings;
import coop.nisc.android.core.pojo.usage.BidgelySettings;

import java.util.HashMap;
import java.util.List;
import java.math.BigDecimal;
import java.util.Set;

/** The features the co-op turns on for its members. */
public class CoopSettings implements Parcelable {
    /**
     * Reads back the single JSON string that writeToParcel puts in the parcel, using a fresh Gson,
     * so the rebuilt object has the same fields, nested settings included.
     */
    public static final Creator<CoopSettings> CREATOR = new Creator<CoopSettings>() {
        @Override
        public CoopSettings createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), CoopSettings.class);
        }

        @Override
        public CoopSettings[] newArray(int size) {
            return new CoopSettings[size];
        }
    };
    /**
     * Primitive flags stay false when the JSON leaves their key out, so an absent switch reads as
     * off.
     */
    private boolean multiMeterUsageEnabled;
    private boolean showPaymentExtensions;
    /**
     * This is null when the JSON has no such list; unlike the service map, its getter passes the
     * null through.
     */
    private List<String> servicesToReportOutagesOnList;
    private boolean callBackEnabled;
    private boolean enableReportAProblemDisclaimer;
    private String reportAProblemDisclaimer;
    private boolean largeOutageEvent;
    private String outageLimitedHistoryMessage;
    private boolean enterMeterReadingsEnabled;
    private boolean enterMeterReadingsUpdatePresentAllowed;
    /**
     * This nested object is filled by Gson from its own JSON block, and it is null when the co-op
     * sends none.
     */
    private BidgelySettings mobileBidgelySettings;
    private String autoPayContactTrackingReasonCd;
    /**
     * BigDecimal keeps the fee exactly as written in the JSON, so 1.50 stays 1.50 with no binary
     * rounding.
     */
    private BigDecimal convenienceFee;
    private BigDecimal nsfChargeAmount;
    private boolean useCardCode;
    private boolean allowStoringAccountInfo;
    private boolean showManageAccounts;
    private boolean showStoredPaymentAccountsScreen;
    private boolean showUpdateContactInfo;
    private boolean showUpdatePrintedBills;
    private boolean showUpdateMeterDescription;
    private boolean enableCondensedNotifications;
    private boolean forceCondensedNotifications;
    private boolean twoFactorEnabled;
    private boolean smsEnabled;
    private boolean showUpdateHintQuestions;
    private boolean showUpdateUserPass;
    private boolean allowUnsubscribe;
    /**
     * This flag is boxed, unlike the others, so a missing key gives null rather than false and
     * callers can tell not set from off.
     */
    private Boolean showNotifications;
    private boolean voteNowButtonEnabled;
    /**
     * The map may be null after parsing; the getter hides that.
     */
    private HashMap<String, String> serviceToIndustryMap;
    private RoundUpSettings roundUpSettings;

    /** The co-op's round-up program, or null when it runs none. */
    public RoundUpSettings getRoundUpSettings() {
        return roundUpSettings;
    }

    /**
     * This is null when the JSON names no services, so callers check before iterating.
     */
    private List<String> servicesToDisplayForUsage;
    private boolean enterOutageCallbackNumber;
    /**
     * Being a Set, repeated descriptions in the JSON array collapse into one entry.
     */
    private Set<String> outageDescriptions;
    private String outageConfirmationMessage;
    private String formReceivedMessage;

    public List<String> getServicesToDisplayForUsage() {
        return servicesToDisplayForUsage;
    }

    public boolean getEnterOutageCallbackNumber() {
        return enterOutageCallbackNumber;
    }

    public Set<String> getOutageDescriptions() {
        return outageDescriptions;
    }

    public String getOutageConfirmationMessage() {
        return outageConfirmationMessage;
    }

    public String getFormReceivedMessage() {
        return formReceivedMessage;
    }

    private String recurringCCAddMessage;
    private String paymentExtensionsTac;

    /** The terms a member accepts before asking for a payment extension. */
    public String getPaymentExtensionsTac() {
        return paymentExtensionsTac;
    }
    private String recurringCheckAddMessage;

    public String getRecurringCCAddMessage() {
        return recurringCCAddMessage;
    }

    public String getRecurringCheckAddMessage() {
        return recurringCheckAddMessage;
    }

    public boolean getEnterMeterReadingsEnabled() {
        return enterMeterReadingsEnabled;
    }

    public boolean getEnterMeterReadingsUpdatePresentAllowed() {
        return enterMeterReadingsUpdatePresentAllowed;
    }

    public BidgelySettings getMobileBidgelySettings() {
        return mobileBidgelySettings;
    }

    public boolean getMultiMeterUsageEnabled() {
        return multiMeterUsageEnabled;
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

    public List<String> getServicesToReportOutagesOnList() {
        return servicesToReportOutagesOnList;
    }

    public boolean getCallBackEnabled() {
        return callBackEnabled;
    }

    public boolean getEnableReportAProblemDisclaimer() {
        return enableReportAProblemDisclaimer;
    }

    public String getReportAProblemDisclaimer() {
        return reportAProblemDisclaimer;
    }

    public boolean getLargeOutageEvent() {
        return largeOutageEvent;
    }

    public String getOutageLimitedHistoryMessage() {
        return outageLimitedHistoryMessage;
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested Bidgely and round-up settings included, goes in as one JSON
        // string. CREATOR must read it back the same way, so both sides change together.
        dest.writeString(new Gson().toJson(this));
    }

    public boolean getShowManageAccounts() {
        return showManageAccounts;
    }

    public boolean getShowStoredPaymentAccountsScreen() {
        return showStoredPaymentAccountsScreen;
    }

    public boolean getShowUpdateContactInfo() {
        return showUpdateContactInfo;
    }

    public boolean getShowUpdatePrintedBills() {
        return showUpdatePrintedBills;
    }

    public boolean getShowUpdateMeterDescription() {
        return showUpdateMeterDescription;
    }

    public boolean getEnableCondensedNotifications() {
        return enableCondensedNotifications;
    }

    public boolean getForceCondensedNotifications() {
        return forceCondensedNotifications;
    }

    public boolean getTwoFactorEnabled() {
        return twoFactorEnabled;
    }

    public boolean getSmsEnabled() {
        return smsEnabled;
    }

    public boolean getShowUpdateHintQuestions() {
        return showUpdateHintQuestions;
    }

    public boolean getShowUpdateUserPass() {
        return showUpdateUserPass;
    }

    public boolean getAllowUnsubscribe() {
        return allowUnsubscribe;
    }

    /**
     * Unboxing this into a boolean throws NullPointerException when the key was absent.
     */
    public Boolean getShowNotifications() {
        return showNotifications;
    }

    public boolean getVoteNowButtonEnabled() {
        return voteNowButtonEnabled;
    }

    /** Service code (e.g. "E") to usage industry name (e.g. "ELECTRIC"); empty when the co-op names none. */
    public HashMap<String, String> getServiceToIndustryMap() {
        // When the field is null, a new empty map is returned on each call, so entries put into it
        // are not kept. A stored map is returned itself, so changes to it are kept.
        return serviceToIndustryMap != null ? serviceToIndustryMap : new HashMap<String, String>();
    }
}
