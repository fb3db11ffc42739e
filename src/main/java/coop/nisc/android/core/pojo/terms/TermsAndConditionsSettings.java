package coop.nisc.android.core.pojo.terms;

import coop.nisc.android.core.util.JsonParcelable;

/** One set of terms: its text and version, and whether the member has still to accept it. */
public class TermsAndConditionsSettings extends JsonParcelable {
    public static final Creator<TermsAndConditionsSettings> CREATOR = creator(TermsAndConditionsSettings.class);

    private TermsAndConditionsTypes type;
    private String title;
    private String termsAndConditionsText;
    private int version;
    private boolean accepted;

    public TermsAndConditionsTypes getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTermsAndConditionsText() {
        return termsAndConditionsText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTermsAndConditionsText(String termsAndConditionsText) {
        this.termsAndConditionsText = termsAndConditionsText;
    }

    public int getVersion() {
        return version;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /** There are terms, and this version is not accepted yet. */
    public boolean shouldDisplayTerms() {
        return termsAndConditionsText != null && !termsAndConditionsText.isEmpty() && !accepted;
    }
}
