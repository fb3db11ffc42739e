/*
 * Caches the signed-in user's accounts in Room, each stored as Gson JSON. Rows are keyed by the
 * current provider id and the user's e-mail, both read from preferences on every call. add writes
 * the user's rows and clear removes them; getAccounts reads them back, optionally filtered by
 * service. updateBankDraftDates writes timestamps to their own column, and populateSubData copies
 * the nonzero ones onto freshly loaded accounts. updatePrintedBillOn instead rewrites the stored
 * JSON itself.
 */
package coop.nisc.android.core.database.repository;

import com.google.gson.Gson;

import coop.nisc.android.core.database.AccountDao;
import coop.nisc.android.core.database.entity.AccountEntity;
import coop.nisc.android.core.dependencyinjection.provider.NiscMobileRoomDatabaseProvider;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.util.UtilCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The accounts of the signed-in user cached in the app's database, per service provider. The
 * bank-draft timestamps the app sets are kept beside the server's copy and laid back on it.
 */
public class AccountRepository {
    private final NiscMobileRoomDatabaseProvider databaseProvider;
    private final PreferenceManager preferenceManager;
    private final Gson gson;

    @Inject
    public AccountRepository(NiscMobileRoomDatabaseProvider databaseProvider, PreferenceManager preferenceManager, Gson gson) {
        this.databaseProvider = databaseProvider;
        this.preferenceManager = preferenceManager;
        this.gson = gson;
    }

    private AccountDao dao() {
        return databaseProvider.get().accountDao();
    }

    private String providerId() {
        // Falls back to "none" when no provider is chosen, so rows written then are grouped under
        // that id.
        return preferenceManager.getGlobalPreferences().getString(PreferenceManager.CURRENT_PROVIDER, "none");
    }

    private String userId() {
        // The user id is the stored e-mail, or an empty string when none is stored.
        return preferenceManager.getProviderPreferences().getString("email", "");
    }

    /** The cached accounts, only those taking one of the given services when a filter is given. */
    public ArrayList<Account> getAccounts(List<String> serviceType) {
        ArrayList<Account> accounts = new ArrayList<>();
        for (AccountEntity entity : dao().getAccounts(providerId(), userId())) {
            // A null or empty filter keeps every row. Otherwise entity.service must exactly equal
            // one of the strings, in the String.valueOf text that add stores.
            if (UtilCollection.isNullOrEmpty(serviceType) || serviceType.contains(entity.service)) {
                accounts.add(gson.fromJson(entity.json, Account.class));
            }
        }
        return accounts;
    }

    public void add(List<Account> accounts) {
        List<AccountEntity> entities = new ArrayList<>();
        for (Account account : accounts) {
            AccountEntity entity = new AccountEntity();
            entity.providerId = providerId();
            entity.userId = userId();
            entity.acctNbr = account.getSummary().getId().getAcctNbr();
            entity.service = String.valueOf(account.getSummary().getService());
            // The timestamp also lives inside the JSON. This column copy is what
            // updateBankDraftDates changes and populateSubData reads.
            entity.bankDraftTimestamp = account.getSummary().getBankDraftTimestamp();
            entity.json = gson.toJson(account);
            entities.add(entity);
        }
        // Rows with the same account number and service are overwritten. Cached rows absent from
        // the list stay as they are.
        dao().insert(entities);
    }

    public void clear() {
        dao().clear(providerId(), userId());
    }

    /** Lays the kept bank-draft timestamps on the accounts. */
    public void populateSubData(List<Account> accounts, List<String> serviceType, boolean isDrillDown) {
        if (accounts == null) {
            return;
        }
        // The map is keyed by account number only. When one account has several service rows, the
        // row sorted last by service wins, because later puts overwrite earlier ones.
        Map<Long, Long> timestamps = new HashMap<>();
        for (AccountEntity entity : dao().getAccounts(providerId(), userId())) {
            timestamps.put(entity.acctNbr, entity.bankDraftTimestamp);
        }
        for (Account account : accounts) {
            Long timestamp = timestamps.get(account.getSummary().getId().getAcctNbr());
            // Example: a cached row for account 1001 holding 5000 sets 5000 on an incoming account
            // 1001. A stored 0, or no row at all, leaves the account's own value.
            if (timestamp != null && timestamp != 0) {
                account.getSummary().setBankDraftTimestamp(timestamp);
            }
        }
    }

    public void updateBankDraftDates(List<Account> accounts) {
        for (Account account : accounts) {
            // Runs one UPDATE per account, reading provider and user again each time. It changes
            // every service row of that account number.
            dao().updateBankDraftTimestamp(providerId(), userId(), account.getSummary().getId().getAcctNbr(),
                    account.getSummary().getBankDraftTimestamp());
        }
    }

    /** Stores the accounts' printed-bill choice on every cached entry with their account numbers. */
    public void updatePrintedBillOn(List<Account> accounts) {
        Map<Long, Boolean> choices = new HashMap<>();
        for (Account account : accounts) {
            choices.put(account.getSummary().getId().getAcctNbr(), account.getSummary().isPrintedBillOn());
        }
        List<AccountEntity> changed = new ArrayList<>();
        for (AccountEntity entity : dao().getAccounts(providerId(), userId())) {
            // Every service row of a matched account number is rewritten. Unmatched rows are left
            // out of the insert and so stay unchanged.
            Boolean choice = choices.get(entity.acctNbr);
            if (choice != null) {
                Account cached = gson.fromJson(entity.json, Account.class);
                cached.getSummary().setPrintedBillOn(choice);
                entity.json = gson.toJson(cached);
                changed.add(entity);
            }
        }
        // The keys of the changed rows are unchanged, so REPLACE writes each one back over itself.
        dao().insert(changed);
    }
}
