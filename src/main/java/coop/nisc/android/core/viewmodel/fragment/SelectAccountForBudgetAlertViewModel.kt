package coop.nisc.android.core.viewmodel.fragment

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.R
import coop.nisc.android.core.accounts.AccountRetrievalModel
import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.pojo.hasNoneSelected
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.account.SelectableAccount
import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.pojo.usage.BidgelyEligibleAccountInfo
import coop.nisc.android.core.pojo.utility.CoopConfiguration
import coop.nisc.android.core.pojo.utility.CoopSettings
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.util.UtilBidgely
import coop.nisc.android.core.util.UtilManageNotifications
import coop.nisc.android.core.viewmodel.ToothpickViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model for determining which account a user would like to add a budget alert for.
 *
 */
class SelectAccountForBudgetAlertViewModel : ToothpickViewModel() {
    /**
     * Coop configuration retrieved from server.
     */
    @Inject
    lateinit var configuration: CoopConfiguration

    /**
     * Stored preferences, used to retrieve Bidgely info.
     */
    @Inject
    lateinit var preferenceManager: PreferenceManager

    /**
     * Account data model.
     */
    @Inject
    lateinit var accountRetrievalModel: AccountRetrievalModel

    /**
     * Dynamic coop settings retrieved from server.
     */
    private var _coopSettings: CoopSettings? = null
    /**
     * Null until settings load succeeds.
     */
    val coopSettings: CoopSettings?
        get() = _coopSettings

    /**
     * Industry selected by the user.
     */
    private var _selectedIndustry: Industry? = null
    /**
     * Null until an industry is chosen or the screen is skipped.
     */
    val selectedIndustry: Industry?
        get() = _selectedIndustry

    /**
     * Set of Bidgely info for each account that contains a Bidgely account number.
     */
    private lateinit var bidgelyEligibleAccountInfos: Set<BidgelyEligibleAccountInfo>

    /**
     * Set of eligible industries for this coop.
     */
    private lateinit var eligibleIndustries: Set<Industry>

    /**
     * List of eligible accounts for budget alerts.
     */
    private lateinit var eligibleAccounts: List<SelectableAccount>

    /**
     * Indicates data loading status to the UI.
     */
    val liveLoading = MutableLiveData(false)

    /**
     * Indicates if an error message has occurred. Value will be a string resource.
     */
    val liveError: MutableLiveData<Int?> = MutableLiveData(null)

    /**
     * Updated list of industry options that can display to the user.
     */
    val liveIndustries: MutableLiveData<Set<Industry>?> = MutableLiveData(null)

    /**
     * Updated list of account options that can display to the user.
     */
    val liveAccounts: MutableLiveData<List<SelectableAccount>?> = MutableLiveData(null)

    /**
     * Updated with if the continue button is enabled.
     */
    val liveCanContinue = MutableLiveData(false)

    /**
     * Updated with if the screen should be skipped.
     */
    val liveSkipScreen = MutableLiveData(false)

    /**
     * Initializes the view model.
     *
     * @param availableAccountTypes Unique account types used to display industries appropriately.
     * An industry will only display if this list contains at least one type that is eligible.
     * @param accountNums Account numbers to filter the list of accounts for. This argument is
     * optional. If this argument is specified along with [availableAccountTypes], only the account
     * numbers listed will be used. If not specified, only [availableAccountTypes] will be used.
     */
    fun initializeWith(availableAccountTypes: List<String>, accountNums: LongArray?) {
        // Guard against reloading when the view is recreated with the same view model. Once
        // initialized, later calls do nothing, so any new arguments passed to them are ignored.
        if (!isInitialized()) {
            initialize()

            // An empty list is only logged, and loading still runs. If accountNums is also null or
            // empty, retrieveAccountsEligibleForBudgetAlerts throws, and loadData turns that into
            // the no-accounts error.
            if (availableAccountTypes.isEmpty()) {
                Logger.e(
                    SelectAccountForBudgetAlertViewModel::class.java,
                    "Invalid arguments",
                    IllegalArgumentException("'availableAccountTypes' cannot be empty.")
                )
            }

            loadData(availableAccountTypes, accountNums)
        }
    }

    /**
     * Sets the selected industry and shows the account options that correspond to the
     * selected industry.
     *
     * @param industry User selected industry.
     */
    fun selectIndustry(industry: Industry) {
        // Filters the full eligible list on every call, so choosing another industry replaces the
        // shown accounts. The SelectableAccount instances are shared, so isSelected flags set
        // under one industry persist.
        val accountsForSelectedIndustry = eligibleAccounts.filter {
            UtilBidgely.isAccountEligibleForIndustry(
                it,
                industry,
                bidgelyEligibleAccountInfos
            )
        }
        // Set before accounts are posted, so liveAccounts observers read the new industry.
        _selectedIndustry = industry
        showAccountOptions(accountsForSelectedIndustry)
        // Continue follows the accounts now shown: none of them selected disables it.
        allowContinue(!hasNoneSelected(accountsForSelectedIndustry))
    }

    /**
     * Updates selected accounts based on user interaction.
     *
     * @param account Account that was selected or deselected by the user.
     * @param isChecked If [account] is checked or not.
     */
    fun updateSelectedAccounts(account: SelectableAccount, isChecked: Boolean) {
        // Mutates the account in place without reposting liveAccounts, so observers of the list
        // are not notified.
        account.isSelected = isChecked

        // Checking enables continue at once. Unchecking disables it only when nothing in the shown
        // list is still selected. For example, with two selected, unchecking one keeps it enabled.
        if (isChecked) {
            allowContinue(true)
        } else if (hasNoneSelected(liveAccounts.value.orEmpty())) {
            allowContinue(false)
        }
    }

    /**
     * Filters accounts to only have the accounts that should display.
     *
     * @return List of accounts that are selected to be displayed to the user.
     */
    fun filterSelectedAccounts(): List<Account> {
        // Null before an industry is chosen yields an empty list. Only accounts in the currently
        // shown list are returned.
        return liveAccounts.value?.filter { it.isSelected } ?: emptyList()
    }

    /**
     * Starts the view after retrieving necessary data.
     */
    internal fun startView() {
        showLoading(false)

        // An empty account or industry set shows the error. Exactly one of each skips the screen.
        // Anything else shows the industry list, for example 1 account with 2 industries.
        if (
            eligibleAccounts.isEmpty() ||
            eligibleIndustries.isEmpty()
        ) {
            showError(R.string.manage_notifications_budget_alert_no_accounts)
        } else if (
            eligibleAccounts.size == 1 &&
            eligibleIndustries.size == 1
        ) {
            skipScreen()
        } else {
            showIndustryOptions(eligibleIndustries)
        }
    }

    /**
     * Show loading indicator.
     *
     * @param isLoading Show loading if set to true, hide loading if false.
     */
    internal fun showLoading(isLoading: Boolean) {
        // Main thread only.
        liveLoading.value = isLoading
    }

    /**
     * Displays an error.
     *
     * @param resId Resource ID.
     */
    internal fun showError(@StringRes resId: Int) {
        // Stays set. Nothing here clears it.
        liveError.value = resId
    }

    /**
     * Replaces [liveIndustries] to have values from [eligibleIndustries].
     *
     * @param eligibleIndustries List of industries that will display to the user.
     */
    private fun showIndustryOptions(eligibleIndustries: Set<Industry>) {
        liveIndustries.value = eligibleIndustries
    }

    /**
     * Replaces [liveAccounts] to have values from [accountsForSelectedIndustry].
     *
     * @param accountsForSelectedIndustry List of accounts that will display to the user.
     */
    private fun showAccountOptions(accountsForSelectedIndustry: List<SelectableAccount>) {
        liveAccounts.value = accountsForSelectedIndustry
    }

    /**
     * Enables continue button on the view. At least one account must be selected.
     *
     * @param canContinue If the user is allowed to continue.
     */
    private fun allowContinue(canContinue: Boolean) {
        liveCanContinue.value = canContinue
    }

    /**
     * Notifies the view that the screen should be skipped.
     *
     * This triggers if [eligibleIndustries] and [eligibleAccounts] only have one item.
     */
    private fun skipScreen() {
        // Preselects the only account and publishes it, so filterSelectedAccounts returns it
        // without user input. The skip flag is set last, after the selection is ready.
        _selectedIndustry = eligibleIndustries.first()
        eligibleAccounts.first().isSelected = true
        liveAccounts.value = listOf(eligibleAccounts.first())
        liveSkipScreen.value = true
    }

    /**
     * Retrieves data needed for this view model.
     *
     * @param availableAccountTypes Unique account types used to display industries appropriately.
     * An industry will only display if this list contains at least one type that is eligible.
     * @param accountNums Account numbers to filter the list of accounts for. This argument is
     * optional. If this argument is specified along with [availableAccountTypes], only the account
     * numbers listed will be used. If not specified, only [availableAccountTypes] will be used.
     */
    private fun loadData(availableAccountTypes: List<String>, accountNums: LongArray?) {
        // Loading runs on IO, but every LiveData update is switched to Main, because setting a
        // value off the main thread throws.
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                showLoading(true)
            }

            try {
                // Order matters here. The Bidgely infos must be loaded before accounts are
                // filtered, and eligibleIndustries is derived from the finished eligibleAccounts.
                _coopSettings = configuration.getSettings()

                bidgelyEligibleAccountInfos = UtilBidgely.retrieveBidgelyInfo(preferenceManager)

                eligibleAccounts = retrieveAccountsEligibleForBudgetAlerts(
                    accountRetrievalModel,
                    accountNums,
                    availableAccountTypes,
                    bidgelyEligibleAccountInfos
                )
                    .map { SelectableAccount(it) }

                eligibleIndustries = UtilBidgely.getEligibleIndustriesForAccountList(
                    eligibleAccounts,
                    bidgelyEligibleAccountInfos
                )

                // startView reads the lateinit fields, so it is reached only after all of them are
                // assigned. On the failure paths some may stay unset, and selectIndustry and
                // startView depend on a successful load.
                withContext(Dispatchers.Main) {
                    startView()
                }
            } catch (e: DataProviderException) {
                // The more specific exception is caught first. Both handlers show the same
                // message.
                Logger.e(
                    SelectAccountForBudgetAlertViewModel::class.java,
                    "Account retrieval failed",
                    e
                )
                withContext(Dispatchers.Main) {
                    showError(R.string.manage_notifications_budget_alert_no_accounts)
                }
            } catch (e: Exception) {
                Logger.e(
                    SelectAccountForBudgetAlertViewModel::class.java,
                    "Data loading failed",
                    e
                )
                withContext(Dispatchers.Main) {
                    showError(R.string.manage_notifications_budget_alert_no_accounts)
                }
            }

            // This runs after both the success and failure paths, so the indicator is cleared on
            // error too.
            withContext(Dispatchers.Main) {
                showLoading(false)
            }
        }
    }

    /**
     * Retrieves accounts eligible for budget alerts.
     *
     * @param accountRetrievalModel Data model for handling accounts.
     * @param accountNums Account numbers to filter the list of accounts for. This argument is
     * optional. If this argument is specified along with [availableAccountTypes], only the account
     * numbers listed will be used. If not specified, only [availableAccountTypes] will be used.
     * @param availableAccountTypes Unique account types used to display industries appropriately.
     * An industry will only display if this list contains at least one type that is eligible.
     * @param bidgelyEligibleAccountInfos Set of Bidgely info for each account that contains a
     * Bidgely account number.
     * @return List of accounts eligible for budget alerts.
     */
    private fun retrieveAccountsEligibleForBudgetAlerts(
        accountRetrievalModel: AccountRetrievalModel,
        accountNums: LongArray?,
        availableAccountTypes: List<String>?,
        bidgelyEligibleAccountInfos: Set<BidgelyEligibleAccountInfo>
    ): List<Account> {
        // A non-empty accountNums takes precedence over availableAccountTypes. On that branch,
        // neither the types nor the Bidgely infos narrow the account list here. An empty array is
        // treated the same as null.
        return when {
            accountNums != null && accountNums.isNotEmpty() -> {
                buildAccountsFromAccountNums(accountRetrievalModel, accountNums)
            }
            !availableAccountTypes.isNullOrEmpty() -> {
                buildAccountsFromScratch(
                    accountRetrievalModel,
                    availableAccountTypes,
                    bidgelyEligibleAccountInfos
                )
            }
            else -> {
                // This is caught by the generic Exception handler in loadData and shown as the
                // no-accounts error.
                throw IllegalArgumentException("Both accountNums and availableAccountTypes are null.")
            }
        }
    }

    /**
     * Retrieves list of all accounts.
     *
     * @param accountRetrievalModel Data model for handling accounts.
     * @return List of all accounts.
     */
    private fun retrieveAllAccounts(accountRetrievalModel: AccountRetrievalModel): List<Account> {
        val accountResponse = accountRetrievalModel.getAccounts(false, true, false, null)
        // A null list becomes empty, which leads startView to show the no-accounts error.
        return accountResponse.accounts ?: emptyList()
    }

    /**
     * Builds list of accounts using [accountNums]
     *
     * @param accountRetrievalModel Data model for handling accounts.
     * @param accountNums Account numbers to filter the list of accounts for.
     * @return List of accounts eligible for budget alerts.
     */
    private fun buildAccountsFromAccountNums(
        accountRetrievalModel: AccountRetrievalModel,
        accountNums: LongArray
    ): List<Account> {
        // Numbers with no matching account are dropped. Duplicate numbers do not duplicate
        // accounts, since each account is tested once.
        return retrieveAllAccounts(accountRetrievalModel).filter { accountNums.contains(it.summary.id.acctNbr) }
    }

    /**
     * Builds list of accounts using [availableAccountTypes]
     *
     * @param accountRetrievalModel Data model for handling accounts.
     * @param availableAccountTypes Unique account types used to display industries appropriately.
     * An industry will only display if this list contains at least one type that is eligible.
     * @param bidgelyEligibleAccountInfos Set of Bidgely info for each account that contains a
     * Bidgely account number.
     * @return List of accounts eligible for budget alerts.
     */
    private fun buildAccountsFromScratch(
        accountRetrievalModel: AccountRetrievalModel,
        availableAccountTypes: List<String>,
        bidgelyEligibleAccountInfos: Set<BidgelyEligibleAccountInfo>
    ): List<Account> {
        return UtilManageNotifications.filterAccountsForBudgetAlert(
            accounts = retrieveAllAccounts(accountRetrievalModel),
            accountTypesForBudgetAlert = availableAccountTypes,
            bidgelyAccountInfos = bidgelyEligibleAccountInfos
        )
    }
}
