package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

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
