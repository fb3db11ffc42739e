package coop.nisc.android.core.pojo.industry;

/** The co-op system that keeps an account: customer information (CIS) or the billing system (SIS). */
public enum SystemOfRecord {
    CIS, SIS
}
