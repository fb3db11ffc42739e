package coop.nisc.android.core.pojo.terms;

/** The kinds of terms the co-op asks members to accept. */
public enum TermsAndConditionsTypes {
    OUTAGE
}
