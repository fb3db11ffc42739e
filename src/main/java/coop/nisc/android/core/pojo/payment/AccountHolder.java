/*
 * Holds an account holder's name and postal address in final fields set once by the constructor,
 * and crosses between Android components through the JsonParcelable base class.
 */
package coop.nisc.android.core.pojo.payment;

import coop.nisc.android.core.util.JsonParcelable;

/** The name and postal address of an account's holder. */
public class AccountHolder extends JsonParcelable {
    /**
     * Android finds this public static field by name when rebuilding an AccountHolder from a
     * parcel; the base class's helper is given this class to build it from.
     */
    public static final Creator<AccountHolder> CREATOR = creator(AccountHolder.class);

    private final String name;
    private final String address;
    private final String address2;
    private final String address3;
    private final String city;
    private final String state;
    private final String zip;

    /**
     * Every field is final, so a changed name or address needs a new instance.
     */
    public AccountHolder(String name, String address, String address2, String address3, String city, String state, String zip) {
        this.name = name;
        this.address = address;
        this.address2 = address2;
        this.address3 = address3;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }
}
