package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.squareup.otto.Bus
import coop.nisc.android.core.R
import coop.nisc.android.core.ServiceProviderContext
import coop.nisc.android.core.application.NiscMobileApplication
import coop.nisc.android.core.concurrent.PauseHandler
import coop.nisc.android.core.dependencyinjection.Scopes
import coop.nisc.android.core.dependencyinjection.provider.Injector
import coop.nisc.android.core.pojo.utility.ConfigurationManager
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.account.AccountSummary
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import coop.nisc.android.core.pojo.utility.CoopDetail
import coop.nisc.android.core.pojo.utility.CoopSettings
import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.ui.dialog.ProgressDialogFragment
import coop.nisc.android.core.ui.fragment.BaseFragment
import coop.nisc.android.core.ui.fragment.MessageDialogFragment
import coop.nisc.android.core.util.ActivityHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toothpick.Toothpick
import javax.inject.Inject

/**
 * The base of the app's screens: injected from the root scope, on the bus while resumed, and the
 * host of its fragments' loading, progress, message and confirmation dialogs.
 */
abstract class BaseActivity : AppCompatActivity(), BaseFragment.LoadingListener, MessageDialogFragment.MessageDialogListener {

    @Inject
    lateinit var bus: Bus

    @Inject
    lateinit var injector: Injector

    @Inject
    protected lateinit var activityHelper: ActivityHelper

    @Inject
    protected lateinit var preferenceManager: PreferenceManager

    @Inject
    protected lateinit var serviceProviderContext: ServiceProviderContext

    private val pauseHandler = PauseHandler()

    /** A signed-in screen goes back to the sign-in screen once the session has ended. */
    var isLoggedIn = false

    /** The message of the loading dialog and of the progress shown while a NiscAsyncTask of this screen runs. */
    var progressDialogMsg: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Toothpick.inject(this, Toothpick.openScope(Scopes.ROOT))
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        bus.register(this)
        pauseHandler.resume()
        if (isLoggedIn && NiscMobileApplication.shouldLogout()) {
            activityHelper.logout(this, false)
        }
    }

    override fun onPause() {
        pauseHandler.pause()
        bus.unregister(this)
        super.onPause()
    }

    fun getContextPauseHandler(): PauseHandler = pauseHandler

    /** The current co-op's configuration, as kept at sign-in (null before). */
    val coopConfiguration
        get() = injector.getInstance(ConfigurationManager::class.java).coopConfiguration

    val coopSettings
        get() = injector.getInstance(ConfigurationManager::class.java).coopSettings

    fun <T> inject(type: Class<T>): T = injector.getInstance(type)

    fun resetActionBar(title: String?) {
        setTitle(title)
    }

    /** The current co-op's detail, as kept at sign-in (null before). */
    val coopDetail: CoopDetail?
        get() = injector.getInstance(ConfigurationManager::class.java).coopDetail

    /** The analytics page id of the screen, or null. */
    open fun getPageId(): String? = null

    /** The accounts, miscellaneous customers and account summaries the screen last loaded. */
    var loadedAccounts: ArrayList<Account> = ArrayList()
        private set
    var loadedCustomers: ArrayList<Customer> = ArrayList()
        private set
    var loadedSummaries: List<AccountSummary> = emptyList()
        private set

    fun setAccountsAndSummaries(accounts: ArrayList<Account>, customers: ArrayList<Customer>, summaries: List<AccountSummary>) {
        loadedAccounts = accounts
        loadedCustomers = customers
        loadedSummaries = summaries
    }

    /** Shows or hides the app icon in the action bar. */
    fun setActionBarIconEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayShowHomeEnabled(enabled)
    }

    /** The intent's extras as fragment arguments. */
    fun intentToFragmentArguments(intent: Intent?): Bundle = Bundle(intent?.extras ?: Bundle())

    fun replaceFragment(containerViewId: Int, fragment: Fragment, tag: String, animate: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        transaction.replace(containerViewId, fragment, tag).commit()
    }

    override fun messageDialogDismissed(tag: String?) {
    }

    /**
     * An ended session (HTTP 401) signs the member out; true when the exception was handled here. A
     * screen already closing (signed out) does not sign out again: that would end the next session.
     */
    open fun maybeHandleException(e: Exception): Boolean {
        if (e is DataProviderException && e.resultCode == 401) {
            if (!isFinishing) {
                activityHelper.logout(this, false)
            }
            return true
        }
        return false
    }

    override fun showLoading() {
        showProgress(null, progressDialogMsg ?: getString(R.string.loading), false, false, LOADING_TAG)
    }

    override fun removeLoading() {
        removeProgress(LOADING_TAG)
    }

    override fun showError(errorMessage: String?) {
        showMessage(getString(R.string.error_title), errorMessage, false, ERROR_TAG)
    }

    override fun showGenericErrorDialog(errorMessage: String?) {
        showMessage(getString(R.string.error_title), errorMessage, false, GENERIC_ERROR_TAG)
    }

    fun showMessage(title: String?, message: String?, shouldFinishOnDismiss: Boolean) =
        showMessage(title, message, shouldFinishOnDismiss, null)

    override fun showMessage(title: String?, message: String?, shouldFinishOnDismiss: Boolean, tag: String?) {
        showMessage(title, message, shouldFinishOnDismiss, true, tag)
    }

    override fun showMessage(title: String?, message: String?, shouldFinishOnDismiss: Boolean, cancelable: Boolean, tag: String?) {
        createShowDialogFragmentTransaction(
            MessageDialogFragment.Builder(title, message).cancelable(cancelable).finishActivityOnDismiss(shouldFinishOnDismiss).build(),
            tag
        )
    }

    override fun showConfirmation(title: String?, message: String?, cancelable: Boolean, tag: String?) {
        createShowDialogFragmentTransaction(ConfirmationDialogFragment.newInstance(title, message, cancelable), tag)
    }

    override fun showProgress(title: String?, message: String?, cancelable: Boolean, processBackKey: Boolean, tag: String?) {
        createShowDialogFragmentTransaction(ProgressDialogFragment.newInstance(title, message, cancelable, processBackKey), tag)
    }

    override fun removeProgress(tag: String?) {
        createDismissDialogFragmentTransaction(tag)
    }

    fun showMessageDialog(title: String?, message: String?, finishOnDismiss: Boolean, tag: String?) {
        showMessage(title, message, finishOnDismiss, tag)
    }

    fun showProgressDialog(title: String?, message: String?, cancelable: Boolean, processBackKey: Boolean, tag: String?) {
        showProgress(title, message, cancelable, processBackKey, tag)
    }

    fun showProgressDialog(title: String?, message: String?, cancelable: Boolean, tag: String?) {
        showProgress(title, message, cancelable, false, tag)
    }

    fun hideProgressDialog(tag: String?) {
        removeProgress(tag)
    }

    fun logout(logoutGlobally: Boolean) {
        activityHelper.logout(this, logoutGlobally)
    }

    override fun logoutFromFragment(logoutGlobally: Boolean?) {
        activityHelper.logout(this, logoutGlobally == true)
    }

    override fun createReplaceFragmentTransaction(contentFrameId: Int, replacingFragment: Fragment?, fragmentTag: String?, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(contentFrameId, replacingFragment!!, fragmentTag)
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag)
        }
        transaction.commit()
    }

    override fun createShowDialogFragmentTransaction(dialogFragment: DialogFragment?, fragmentTag: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag(fragmentTag)?.let { transaction.remove(it) }
        transaction.add(dialogFragment!!, fragmentTag).commitAllowingStateLoss()
    }

    override fun createDismissDialogFragmentTransaction(fragmentTag: String?) {
        // every dialog shown under the tag: a tag shown again before its first add ran has several
        supportFragmentManager.fragments.filter { it.tag == fragmentTag }.forEach { (it as? DialogFragment)?.dismissAllowingStateLoss() }
    }

    /** Runs the server call off the main thread behind the loading dialog; a failure shows the server's message. */
    protected fun <T> call(work: () -> T, done: (T) -> Unit) {
        showLoading()
        lifecycleScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { work() } }
            removeLoading()
            result.fold(done) { showMessageDialog(getString(R.string.generic_dialog_title_error), it.message, false, ERROR_TAG) }
        }
    }

    companion object {
        const val GENERIC_ERROR_TAG = "genericErrorTag"
        const val ERROR_TAG = "errorTag"
        const val LOADING_TAG = "loadingTag"

        /** An intent whose extras are the fragment arguments. */
        @JvmStatic
        fun fragmentArgumentsToIntent(arguments: Bundle?): Intent = Intent().apply { arguments?.let { putExtras(it) } }
    }
}
