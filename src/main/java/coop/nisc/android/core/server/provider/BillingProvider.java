package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.bill.ClassCode;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.payment.CustomerIdentifierParam;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.payment.PaymentRequest;
import coop.nisc.android.core.pojo.payment.ScheduledPayment;
import coop.nisc.android.core.pojo.payment.ScheduledPaymentGroupRequest;
import coop.nisc.android.core.pojo.prepaid.PrepaidHistory;
import coop.nisc.android.core.pojo.roundUp.RoundUp;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import okhttp3.HttpUrl;

import okhttp3.OkHttpClient;

/** Bills and payment methods on the server. */
public class BillingProvider extends RestProvider {

    @Inject
    public BillingProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                           PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    /** The stored recurring payment methods of the accounts, by account number. */
    public Map<Long, List<NiscEAcct>> getRecurringPaymentMethods(List<Account> accounts) throws DataProviderException {
        return post("recurringPaymentMethods", accountNumbers(accounts), new TypeToken<Map<Long, List<NiscEAcct>>>() { }.getType());
    }

    /** The payment extensions of the member's accounts. */
    public ArrayList<PaymentExtension> getPaymentExtensions() throws DataProviderException {
        return get("paymentExtensions", new TypeToken<ArrayList<PaymentExtension>>() { }.getType());
    }

    /** The payment methods stored for the accounts. */
    public List<NiscEAcct> getPaymentMethods(List<Account> accounts) throws DataProviderException {
        return post("paymentMethods", accountNumbers(accounts), new TypeToken<List<NiscEAcct>>() { }.getType());
    }

    /** Makes the method the recurring (auto-pay) method of the account it names. */
    public Boolean updatePaymentMethod(NiscEAcct paymentMethod) throws DataProviderException {
        return post("recurringPaymentMethods/update", paymentMethod, Boolean.class);
    }

    public List<ScheduledPayment> getScheduledPayments(Set<CustomerIdentifierParam> customerIds) throws DataProviderException {
        return post("scheduledPayments", customerIds, new TypeToken<List<ScheduledPayment>>() { }.getType());
    }

    /** Cancels the payment, or its whole group; false when the server had nothing to cancel. */
    public Boolean cancelScheduledPayment(ScheduledPayment payment) throws DataProviderException {
        return post("scheduledPayments/cancel", payment, Boolean.class);
    }

    public Boolean postScheduledPaymentGroup(ScheduledPaymentGroupRequest request) throws DataProviderException {
        return post("scheduledPayments/add", request, Boolean.class);
    }

    /** The member's miscellaneous-receivable customers with their open invoices. */
    public List<Customer> getMiscellaneousCustomers(String email) throws DataProviderException {
        String url = HttpUrl.get(serviceProviderContext.getCurrentDomain() + "miscCustomers").newBuilder()
                .addQueryParameter("email", email).build().toString();
        return call(url, null, new TypeToken<List<Customer>>() { }.getType(), session());
    }

    /** Makes the payment; the answer is the server's confirmation number. */
    public String makePayment(PaymentRequest request) throws DataProviderException {
        JsonObject answer = post("payments", request, JsonObject.class);
        return answer.get("confirmationNumber").getAsString();
    }

    public List<PrepaidHistory> getPrepaidHistory(List<Account> accounts) throws DataProviderException {
        return post("prepaidHistory", accountNumbers(accounts), new TypeToken<List<PrepaidHistory>>() { }.getType());
    }

    /**
     * Copies the auto-pay method with the gateway record to the targets, or cancels auto-pay on
     * them; the answer is the number of methods changed.
     */
    public Integer copyAutoPayMethod(String sourceGatewayRecordId, boolean cancel, List<NiscEAcct> targets) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("sourceGatewayRecordId", sourceGatewayRecordId);
        body.addProperty("cancel", cancel);
        body.add("targets", gson.toJsonTree(targets));
        return post("recurringPaymentMethods/copy", body, Integer.class);
    }

    /** The round-up enrolments of the user's accounts. */
    public ArrayList<RoundUp> getRoundUps(String userId) throws DataProviderException {
        String url = HttpUrl.get(serviceProviderContext.getCurrentDomain() + "roundUps").newBuilder()
                .addQueryParameter("userId", userId).build().toString();
        return call(url, null, new TypeToken<ArrayList<RoundUp>>() { }.getType(), session());
    }

    /** The rate classes of the user's accounts that the round-up program accepts. */
    public ArrayList<ClassCode> getRoundUpEligibleAccounts(String email) throws DataProviderException {
        String url = HttpUrl.get(serviceProviderContext.getCurrentDomain() + "roundUps/eligible").newBuilder()
                .addQueryParameter("email", email).build().toString();
        return call(url, null, new TypeToken<ArrayList<ClassCode>>() { }.getType(), session());
    }

    /** The numbers of the user's accounts that may ask for a payment extension. */
    public List<String> getPaymentExtensionEligibleAccounts(String email) throws DataProviderException {
        String url = HttpUrl.get(serviceProviderContext.getCurrentDomain() + "paymentExtensions/eligible").newBuilder()
                .addQueryParameter("email", email).build().toString();
        return call(url, null, new TypeToken<List<String>>() { }.getType(), session());
    }

    /** Asks for a payment extension of the amount on the account; the server makes its installments. */
    public PaymentExtension createPaymentExtension(String accountNumber, String amount) throws DataProviderException {
        JsonObject body = new JsonObject();
        body.addProperty("accountNumber", accountNumber);
        body.addProperty("amount", amount);
        return post("paymentExtensions/create", body, PaymentExtension.class);
    }

    static List<Long> accountNumbers(List<Account> accounts) {
        List<Long> numbers = new ArrayList<>();
        if (accounts != null) {
            for (Account account : accounts) {
                numbers.add(account.getSummary().getId().getAcctNbr());
            }
        }
        return numbers;
    }
}
