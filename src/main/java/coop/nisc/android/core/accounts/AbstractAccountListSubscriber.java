/*
 * Adapts a reactive stream of account retrieval results to one subclass callback, handing on each
 * result's account list and logging errors.
 */
package coop.nisc.android.core.accounts;

import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountRetrievalResult;

import java.util.ArrayList;

import io.reactivex.subscribers.DisposableSubscriber;

/** Receives the accounts of an account retrieval; errors are logged unless a subclass handles them. */
public abstract class AbstractAccountListSubscriber extends DisposableSubscriber<AccountRetrievalResult> {

    protected abstract void accountsReceived(ArrayList<Account> accounts);

    @Override
    public void onNext(AccountRetrievalResult result) {
        accountsReceived(result.getAccounts());
    }

    @Override
    public void onError(Throwable t) {
        // getClass() returns the runtime subclass, so each log entry is tagged with the concrete
        // subscriber rather than this base class.
        Logger.e(getClass(), t.getMessage(), t);
    }

    @Override
    public void onComplete() {
    }
}
