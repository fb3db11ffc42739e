package coop.nisc.android.core.pojo.payment;

/** Card brands, by the names the server stores. American Express cards have 4-digit codes. */
public enum CreditCardType {
    VISA, MASTERCARD, DISCOVER, AMX
}
