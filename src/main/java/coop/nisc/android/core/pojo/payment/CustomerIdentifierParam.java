/*
 * Pairs a customer number with a provider name as an immutable value whose equality and hash both
 * use the two fields, so it works as a map key or set member.
 */
package coop.nisc.android.core.pojo.payment;

import java.util.Objects;

/** Names a customer of a provider in a request. */
public class CustomerIdentifierParam {
    private final Long custNbr;
    private final String provider;

    public CustomerIdentifierParam(Long custNbr, String provider) {
        this.custNbr = custNbr;
        this.provider = provider;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets either field be null; two params with null numbers and equal
        // providers are equal.
        return o instanceof CustomerIdentifierParam && Objects.equals(custNbr, ((CustomerIdentifierParam) o).custNbr)
                && Objects.equals(provider, ((CustomerIdentifierParam) o).provider);
    }

    @Override
    public int hashCode() {
        return Objects.hash(custNbr, provider);
    }
}
