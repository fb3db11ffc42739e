package coop.nisc.android.core.accounts;

import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountRetrievalResult;

import java.util.ArrayList;

import io.reactivex.subscribers.ResourceSubscriber;

/** Receives the accounts of an account retrieval. */
public abstract class AbstractAccountListSubscriber extends ResourceSubscriber<AccountRetrievalResult> {

    protected abstract void accountsReceived(ArrayList<Account> accounts);

    @Override
    public void onNext(AccountRetrievalResult result) {
        accountsReceived(result.getAccounts());
    }

    @Override
    public void onError(Throwable t) {
        Logger.w(getClass(), "Accounts could not be retrieved", t);
    }

    @Override
    public void onComplete() {
    }
}
