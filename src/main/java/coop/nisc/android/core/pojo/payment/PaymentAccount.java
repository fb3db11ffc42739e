/*
 * Mutable bean for the number, card brand and card code of the account a payment method draws
 * from, carried inside NiscEAcct and parcelled with it as part of its JSON.
 */
package coop.nisc.android.core.pojo.payment;

/** The bank or card account a payment method draws from. */
public class PaymentAccount {
    private String maskedNbr;
    private String actualNbr;
    /**
     * Kept as a string rather than the enum, so a brand name outside CreditCardType still comes
     * through as text instead of being dropped.
     */
    private String creditCardType;
    private String creditCardCode;

    public String getMaskedNbr() {
        return maskedNbr;
    }

    public void setMaskedNbr(String maskedNbr) {
        this.maskedNbr = maskedNbr;
    }

    public String getActualNbr() {
        return actualNbr;
    }

    public void setActualNbr(String actualNbr) {
        this.actualNbr = actualNbr;
    }

    /** A {@link CreditCardType} name for cards. */
    public String getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public String getCreditCardCode() {
        return creditCardCode;
    }

    public void setCreditCardCode(String creditCardCode) {
        this.creditCardCode = creditCardCode;
    }
}
