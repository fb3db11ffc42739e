package coop.nisc.android.core.pojo.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import coop.nisc.android.core.pojo.usage.BidgelySettings;

import java.util.List;
import java.util.Set;

/** The features the co-op turns on for its members. */
public class CoopSettings implements Parcelable {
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
    private boolean multiMeterUsageEnabled;
    private boolean showPaymentExtensions;
    private List<String> servicesToReportOutagesOnList;
    private boolean callBackEnabled;
    private boolean enableReportAProblemDisclaimer;
    private String reportAProblemDisclaimer;
    private boolean largeOutageEvent;
    private String outageLimitedHistoryMessage;
    private boolean enterMeterReadingsEnabled;
    private boolean enterMeterReadingsUpdatePresentAllowed;
    private BidgelySettings mobileBidgelySettings;
    private List<String> servicesToDisplayForUsage;
    private boolean enterOutageCallbackNumber;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}
