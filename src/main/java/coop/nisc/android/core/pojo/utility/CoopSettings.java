package coop.nisc.android.core.pojo.utility;

import coop.nisc.android.core.pojo.usage.BidgelySettings;

/** The features the co-op turns on for its members. */
public class CoopSettings {
    private boolean enterMeterReadingsEnabled;
    private boolean enterMeterReadingsUpdatePresentAllowed;
    private BidgelySettings mobileBidgelySettings;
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
    private Boolean showNotifications;

    public boolean getEnterMeterReadingsEnabled() {
        return enterMeterReadingsEnabled;
    }

    public boolean getEnterMeterReadingsUpdatePresentAllowed() {
        return enterMeterReadingsUpdatePresentAllowed;
    }

    public BidgelySettings getMobileBidgelySettings() {
        return mobileBidgelySettings;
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

    public Boolean getShowNotifications() {
        return showNotifications;
    }
}
