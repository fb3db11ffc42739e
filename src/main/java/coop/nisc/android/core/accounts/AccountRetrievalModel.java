/*
 * Loads a user's accounts from the local repository or, when that yields nothing and no
 * service-type filter is given, from the server by the stored email. A server load also fetches
 * meter-reading summaries when permitted and writes service-location and multiple-account flags to
 * provider preferences. It then stores or clears the cached accounts and broadcasts the list. Both
 * paths fetch recurring payment methods, optionally bind them to each account summary, and reduce
 * the list to unique accounts unless drilling down. Finally the repository fills in sub data
 * before everything is wrapped in a result.
 */
package coop.nisc.android.core.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import coop.nisc.android.core.database.repository.AccountRepository;
import coop.nisc.android.core.database.repository.ConsumerReadMeterSummaryRepository;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountRetrievalResult;
import coop.nisc.android.core.pojo.account.AccountSummary;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.provider.BillingProvider;
import coop.nisc.android.core.server.provider.ReadMeterProvider;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.util.UtilAccount;
import coop.nisc.android.core.util.UtilCollection;
import coop.nisc.android.core.util.UtilNetwork;
import coop.nisc.android.core.util.UtilPayment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AccountRetrievalModel {
    private final Context context;
    private final ConfigurationManager configurationManager;
    private final AccountRepository accountRepository;
    private final AccountProvider serverProvider;
    private final BillingProvider billingProvider;
    private final PreferenceManager preferenceManager;
    private final ReadMeterProvider readMeterProvider;
    private final ConsumerReadMeterSummaryRepository readMeterCache;

    @Inject
    public AccountRetrievalModel(Context context, ConfigurationManager configurationManager, AccountRepository accountRepository, AccountProvider serverProvider, BillingProvider billingProvider, PreferenceManager preferenceManager, ReadMeterProvider readMeterProvider, ConsumerReadMeterSummaryRepository readMeterCache) {
        // Keeps the application context, which is used for the network check and the broadcast,
        // rather than whatever context was injected.
        this.context = context.getApplicationContext();
        this.configurationManager = configurationManager;
        this.accountRepository = accountRepository;
        this.serverProvider = serverProvider;
        this.billingProvider = billingProvider;
        this.preferenceManager = preferenceManager;
        this.readMeterProvider = readMeterProvider;
        this.readMeterCache = readMeterCache;
    }

    /**
     * Both paths return code 300. Meter summaries can be non-null only on the server path, after
     * the permission and setting check passes. isDrillDown skips the UtilAccount.getUniqueAccounts
     * reduction.
     */
    public AccountRetrievalResult getAccounts(boolean forceRefresh, boolean isDrillDown, boolean checkForRecurringPaymentMethods, List<String> serviceType) throws Exception {
        List<Account> cachedResultAccounts;
        List<Account> fetchedResultAccounts;
        List<ConsumerReadMeterSummary> consumerReadMeterSummaries = null;
        boolean isNetworkConnectionAvailable = UtilNetwork.networkConnectionAvailable(this.context);
        SharedPreferences preferences = this.preferenceManager.getProviderPreferences();
        String userId = preferences.getString("email", null);
        boolean userHasMultipleAccounts = false;
        // With forceRefresh the cache is not read, so accounts is null here.
        List<Account> accounts = !forceRefresh ? this.accountRepository.getAccounts(serviceType) : null;
        // A non-empty service-type filter always takes the cache path, even when the cache is
        // empty or forceRefresh is set; with forceRefresh and a filter, the result carries a null
        // account list.
        if (UtilCollection.isNullOrEmpty(accounts) && UtilCollection.isNullOrEmpty(serviceType)) {
            if (!isNetworkConnectionAvailable) {
                // Offline with an empty cache there is nothing to fall back on, so this fails with
                // a 400-coded DataProviderException before any server call.
                throw new DataProviderException("Unable to retrieve accounts. You currently don't have an active internet connection.", 400);
            }
            accounts = this.serverProvider.getAccountsByEmail(userId);
            // Meter-reading failures are caught and only logged, so they never stop the account
            // load; the summaries then stay null or stay unsaved.
            try {
                boolean hasPermission = this.configurationManager.hasPermission("consumerReadMeterAccess");
                boolean meterReadingsEnabled = this.configurationManager.getCoopConfiguration().getSettings().getEnterMeterReadingsEnabled();
                if (hasPermission && meterReadingsEnabled) {
                    // Copied into a new list so each summary can be tagged with the user id before
                    // caching; an empty result is not cached.
                    consumerReadMeterSummaries = new ArrayList<>(this.readMeterProvider.getConsumerReadMeters(accounts));
                    for (int i = 0; i < consumerReadMeterSummaries.size(); i++) {
                        consumerReadMeterSummaries.get(i).setUserId(userId);
                    }
                    if (!consumerReadMeterSummaries.isEmpty()) {
                        this.readMeterCache.add(consumerReadMeterSummaries);
                    }
                }
            } catch (Exception e) {
                Logger.e(getClass(), "We failed to get consumerReadMeterSummaries...");
            }
            // A null server reply skips the service-location flag and the broadcast, and clears
            // the stored accounts below.
            boolean hasFetchedSuccessfully = accounts != null;
            if (hasFetchedSuccessfully) {
                Logger.d(getClass(), "retrieved " + accounts.size() + " accounts from web service");
                boolean hasNoServiceAddresses = true;
                // Stops at the first account with any service location; with an empty list the
                // flag stays true.
                Iterator<Account> it = accounts.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    if (!it.next().getDetail().getServLocs().isEmpty()) {
                        hasNoServiceAddresses = false;
                        break;
                    }
                }
                preferences.edit().putBoolean("noServiceLocations", hasNoServiceAddresses).apply();
            }
            // Only a non-empty list is stored and rewrites the multiple-accounts flag. An empty or
            // null reply clears the stored accounts and leaves the old flag in place.
            if (accounts != null && !accounts.isEmpty()) {
                this.accountRepository.add(accounts);
                SharedPreferences.Editor edit = preferences.edit();
                if (accounts.size() > 1) {
                    userHasMultipleAccounts = true;
                }
                edit.putBoolean("userHasMultipleAccounts", userHasMultipleAccounts).apply();
            } else {
                this.accountRepository.clear();
            }
            // Fetched even for a null or empty list. If the provider fails, the map is empty and
            // binding then clears every summary's recurring method.
            Map<Long, List<NiscEAcct>> paymentMethods = fetchRecurringPaymentMethods(accounts);
            if (!UtilCollection.isNullOrEmpty(accounts)) {
                if (checkForRecurringPaymentMethods) {
                    bindRecurringPaymentMethodsToAccounts(paymentMethods, accounts);
                }
                if (hasFetchedSuccessfully) {
                    Intent intent = new Intent("coop.nisc.android.core.intent.action.ACTION_ACCOUNTS_UPDATED");
                    intent.setPackage(this.context.getPackageName());
                    // The list is cast to ArrayList for the extra, so the provider's reply must be
                    // an ArrayList or this throws ClassCastException.
                    intent.putExtra("coop.nisc.android.core.AccountList", (ArrayList) accounts);
                    this.context.sendBroadcast(intent);
                }
            }
            Logger.d(getClass(), "sending accounts back to result receiver");
            if (!isDrillDown && !UtilCollection.isNullOrEmpty(accounts)) {
                fetchedResultAccounts = new ArrayList<>(UtilAccount.getUniqueAccounts(accounts));
            } else {
                fetchedResultAccounts = accounts;
            }
            this.accountRepository.populateSubData(fetchedResultAccounts, serviceType, isDrillDown);
            return new AccountRetrievalResult(300, fetchedResultAccounts, consumerReadMeterSummaries, paymentMethods);
        }
        // Cache path: the same payment-method handling as the server path, with no saving,
        // broadcast or meter summaries.
        cachedResultAccounts = accounts;
        Map<Long, List<NiscEAcct>> paymentMethods = fetchRecurringPaymentMethods(accounts);
        if (!UtilCollection.isNullOrEmpty(accounts)) {
            if (checkForRecurringPaymentMethods) {
                bindRecurringPaymentMethodsToAccounts(paymentMethods, accounts);
            }
        }
        Logger.d(getClass(), "sending accounts back to result receiver");
        if (!isDrillDown && !UtilCollection.isNullOrEmpty(accounts)) {
            cachedResultAccounts = new ArrayList<>(UtilAccount.getUniqueAccounts(accounts));
        }
        this.accountRepository.populateSubData(cachedResultAccounts, serviceType, isDrillDown);
        return new AccountRetrievalResult(300, cachedResultAccounts, null, paymentMethods);
    }

    /**
     * Looks up each account's methods by account number and walks them in list order. A matching,
     * uncanceled method is assigned. A non-matching or canceled one clears the current method only
     * when that method's getAccount() is null, so list order decides the outcome. Accounts with no
     * methods are cleared outright.
     */
    private void bindRecurringPaymentMethodsToAccounts(Map<Long, List<NiscEAcct>> recurringPaymentMethodListHashMap, List<Account> accounts) {
        if (accounts != null) {
            boolean needsUpdate = false;
            for (Account account : accounts) {
                AccountSummary summary = account.getSummary();
                List<NiscEAcct> recurringPaymentMethodList = recurringPaymentMethodListHashMap.get(summary.getId().getAcctNbr());
                if (!UtilCollection.isNullOrEmpty(recurringPaymentMethodList)) {
                    Iterator<NiscEAcct> it = recurringPaymentMethodList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        NiscEAcct current = it.next();
                        if (!summary.getService().contains(current.getTypeServiceGrp()) || UtilPayment.isCanceled(current)) {
                            if (summary.getRecurringPaymentMethod() != null && summary.getRecurringPaymentMethod().getAccount() == null) {
                                summary.setRecurringPaymentMethod(null);
                            }
                        } else {
                            summary.setRecurringPaymentMethod(current);
                            // A zero bank-draft timestamp is replaced by -1, and one batch
                            // updateBankDraftDates call follows after the loop.
                            if (summary.getBankDraftTimestamp() == 0) {
                                needsUpdate = true;
                                summary.setBankDraftTimestamp(-1L);
                            }
                        }
                    }
                } else {
                    summary.setRecurringPaymentMethod(null);
                }
            }
            if (needsUpdate) {
                this.accountRepository.updateBankDraftDates(accounts);
            }
        }
    }

    /**
     * Only DataProviderException becomes an empty map; any other exception propagates out of
     * getAccounts.
     */
    private Map<Long, List<NiscEAcct>> fetchRecurringPaymentMethods(List<Account> allAccounts) {
        try {
            return this.billingProvider.getRecurringPaymentMethods(allAccounts);
        } catch (DataProviderException e) {
            Logger.w(getClass(), "An error occurred fetching recurring payment methods.", e);
            return Collections.emptyMap();
        }
    }
}
