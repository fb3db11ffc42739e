/*
 * Shows the user's registered accounts and lets them add an account, remove the accounts behind
 * one row, or remove all accounts of one system of record. Buttons and swipes open confirmation
 * dialogs, which call the view model; the view model's LiveData results then drive the observers
 * here, which reload the list, show errors or log out. onCreateView fixes the order: views are
 * looked up, the adapter is built in setupSwipeAction, setupObservers assigns accountViewModel,
 * and only then is the first load requested. Loading state is read back from the view model so the
 * progress view matches any load still running.
 */
package coop.nisc.android.core.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.industry.SystemOfRecord
import coop.nisc.android.core.ui.activity.BaseActivity
import coop.nisc.android.core.ui.activity.UserRegisterActivity
import coop.nisc.android.core.ui.adapter.RegisteredAccountAdapter
import coop.nisc.android.core.ui.adapter.SwipeHelper
import coop.nisc.android.core.ui.widget.ContentEmptyProgressView
import coop.nisc.android.core.util.UtilVersion
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

import javax.inject.Inject

class ManageRegisteredAccountsFragment : BaseFragment() {

  companion object {
    fun newInstance(): ManageRegisteredAccountsFragment {
      return ManageRegisteredAccountsFragment()
    }
  }

  /**
   * Built in setupSwipeAction with an empty list; the liveAccounts observer fills it, and the
   * dialogs read rows from it.
   */
  private lateinit var accountAdapter: RegisteredAccountAdapter
  private lateinit var accountViewModel: AccountViewModel
  private lateinit var loadingIndicator: ContentEmptyProgressView
  private lateinit var registerAccountButton: Button
  private lateinit var deleteAllButton: Button
  private lateinit var footerLayout: ConstraintLayout

  /**
   * Used only by logout, which drops the "last_used_email" entry.
   */
  @Inject
  lateinit var preferences: SharedPreferences

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_manage_registered_accounts, container, false)

    loadingIndicator = view.findViewById(R.id.progress_switcher)
    registerAccountButton = view.findViewById(R.id.register_account)
    deleteAllButton = view.findViewById(R.id.delete_all)
    footerLayout = view.findViewById(R.id.footer)

    // Request code 120 here must match the check in onActivityResult, which reloads the list.
    registerAccountButton.setOnClickListener {
      val intent = Intent(
        context,
        UserRegisterActivity::class.java
      )

      intent.putExtra("coop.nisc.android.core.Title", getString(R.string.settings_title_add_account))
      intent.putExtra("coop.nisc.android.core.isAuthenticated", true)
      intent.putExtra("isLoggedIn", true)
      startActivityForResult(intent, 120)
    }

    deleteAllButton.setOnClickListener { promptToUnsubscribeAll() }

    val accountsView: RecyclerView = view.findViewById(R.id.account_list)
    setupSwipeAction(accountsView)

    // Must run before the next line, because it is where the lateinit accountViewModel is
    // assigned.
    setupObservers()

    // The first load passes false; every reload after a change (registration or removal) passes
    // true.
    accountViewModel.getAccounts(false)

    return view
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // A cancelled registration, or any other request code, leaves the list as it is.
    if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
      accountViewModel.getAccounts(true)
    }
  }

  private fun setupObservers() {
    accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)
    // If the view is rebuilt while the view model is still loading, this shows the progress view
    // again at once.
    showProgressViewIfLoading()

    accountViewModel.liveAccounts.observe(
      this,
      LoadableResourceObserver(
        onSuccess = { accounts ->
          if (accounts != null) {
            // A null result is ignored, while an empty list means no accounts are left and the
            // user is logged out.
            if (accounts.isNotEmpty()) {
              showContentViewIfDoneLoading()
              accountAdapter.setAccounts(accounts)
            } else {
              logout()
            }
          }
        },
        onError = {
          showContentViewIfDoneLoading()
          displayMessage(R.string.manage_registered_accounts_error_loading, true)
        },
        onLoading = { loadingIndicator.showProgressView() }
      )
    )

    // A successful removal triggers a full reload. On error the adapter is refreshed so a row
    // swiped away is drawn again.
    accountViewModel.getAccountRemovedEvent().observe(
      this,
      LoadableResourceObserver(
        onSuccess = { accountViewModel.getAccounts(true) },
        onError = {
          showContentViewIfDoneLoading()
          accountAdapter.notifyDataSetChanged()
          displayMessage(R.string.manage_registered_accounts_error_removing)
        },
        onLoading = { loadingIndicator.showProgressView() }
      )
    )

    // Once every account is removed, nothing is left to manage, so success logs the user out.
    accountViewModel.getUnsubscribeAllEvent().observe(
      this,
      LoadableResourceObserver(
        onSuccess = { logout() },
        onError = {
          showContentViewIfDoneLoading()
          displayMessage(R.string.manage_registered_accounts_error_removing)
        },
        onLoading = { loadingIndicator.showProgressView() }
      )
    )
  }

  /**
   * Shows progress only if the view model reports that a load is in flight.
   */
  private fun showProgressViewIfLoading() {
    if (accountViewModel.isLoading) {
      loadingIndicator.showProgressView()
    }
  }

  /**
   * Hides progress only when the view model reports no load in flight, so one finished call does
   * not reveal content while another is still running.
   */
  private fun showContentViewIfDoneLoading() {
    if (!accountViewModel.isLoading) {
      loadingIndicator.showContentView()
    }
  }

  /**
   * If the host is not a BaseActivity, nothing happens and the stored email is kept.
   */
  private fun logout() {
    if (activity is BaseActivity) {
      (activity as BaseActivity).logout(true)
      preferences.edit().remove("last_used_email").apply()
    }
  }

  /**
   * True when the settings flag is set, or when the version check against "9.4.0" and "CONSUMER"
   * returns false.
   */
  private fun allowUnsubscribing(): Boolean {
    return coopConfiguration.settings.allowUnsubscribe || !UtilVersion.isAtLeast(
      "9.4.0",
      "CONSUMER",
      coopConfiguration
    )
  }

  /**
   * Sets up the list and its adapter. Swiping and the delete-all button exist only when
   * allowUnsubscribing() is true.
   */
  private fun setupSwipeAction(accountsView: RecyclerView) {
    accountsView.layoutManager = LinearLayoutManager(context)
    accountsView.itemAnimator = DefaultItemAnimator()
    accountsView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    context?.let {
      accountAdapter = RegisteredAccountAdapter(emptyList(), it)
    }
    accountsView.adapter = accountAdapter

    if (allowUnsubscribing()) {
      val swipeHelper = object : SwipeHelper() {
        override fun getForeground(viewHolder: RecyclerView.ViewHolder?): View {
          // In this branch the delete-all button is shown each time the helper asks for a row's
          // foreground view.
          deleteAllButton.visibility = View.VISIBLE
          return (viewHolder as RegisteredAccountAdapter.AccountViewHolder).foreground
        }

        override fun getSwipeDirs(
          recyclerView: RecyclerView,
          viewHolder: RecyclerView.ViewHolder
        ): Int {
          // A single remaining row gets no swipe direction, so it can only be removed through
          // delete-all.
          return if (accountAdapter.itemCount > 1) {
            ItemTouchHelper.LEFT
          } else {
            0
          }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
          // The row position goes to the dialog, which turns it into the accounts that row stands
          // for.
          promptToDelete(viewHolder.adapterPosition)
        }
      }
      ItemTouchHelper(swipeHelper).attachToRecyclerView(accountsView)
    } else {
      deleteAllButton.visibility = View.GONE
      // With unsubscribing off, the button is hidden and the footer's center guideline moves to
      // the start edge.
      footerLayout.findViewById<Guideline>(R.id.center_guide_line).setGuidelinePercent(0.0f)
    }
  }

  private fun promptToDelete(position: Int) {
    context?.let {
      // One row can map to several accounts. All of them are removed together if the user
      // confirms.
      val accounts = accountAdapter.getAccountsForPosition(position)
      val numbers = accounts.map { account -> account.summary.id.acctNbr }.toSet()
      val size = numbers.size
      val title = resources.getQuantityString(
        R.plurals.manage_registered_accounts_confirm_delete_title,
        size
      )
      // The plural is chosen by the distinct account numbers shown. For example, three accounts
      // numbered 100, 100 and 200 give the plural for 2 with the text "100, 200".
      val message = resources.getQuantityString(
        R.plurals.manage_registered_accounts_confirm_delete_message,
        size,
        numbers.joinToString()
      )

      val dialog = AlertDialog.Builder(it)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setNegativeButton(R.string.generic_btn_no) { di, _ ->
          di.cancel()
          // Cancelling alone would leave the swiped row off screen, so the row is rebound to
          // restore it.
          accountAdapter.notifyItemChanged(position)
        }
        .setPositiveButton(R.string.generic_btn_yes) { _, _ -> removeAccounts(accounts) }
        .create()

      dialog.show()
    }
  }

  private fun promptToUnsubscribeAll() {
    context?.let {
      // Reads the first account of row 0, so the list must hold at least one row when this button
      // is pressed.
      val systemOfRecord = accountAdapter.getAccountsForPosition(0)[0].summary.id.systemID.systemOfRecord

      val dialog = AlertDialog.Builder(it)
        .setTitle(R.string.manage_registered_accounts_delete_all_title)
        .setMessage(R.string.manage_registered_accounts_delete_all_message)
        .setCancelable(false)
        .setNegativeButton(R.string.generic_btn_no) { di, _ -> di.cancel() }
        .setPositiveButton(R.string.generic_btn_yes) { _, _ -> removeAll(systemOfRecord) }
        .create()

      dialog.show()
    }
  }

  private fun removeAll(systemOfRecord: SystemOfRecord) {
    // The progress view shows at once, and the observer on the unsubscribe-all event replaces it
    // with content or a logout.
    loadingIndicator.showProgressView()
    accountViewModel.removeAll(systemOfRecord)
  }

  private fun removeAccounts(accounts: List<Account>) {
    // The observer on the account-removed event then triggers a reload or shows an error.
    loadingIndicator.showProgressView()
    accountViewModel.remove(accounts)
  }

  /**
   * Only the initial load error passes true, so dismissing that message finishes the screen;
   * removal errors keep it open.
   */
  private fun displayMessage(@StringRes resourceId: Int, shouldFinishOnDismiss: Boolean = false) {
    showMessageView(null, getString(resourceId), shouldFinishOnDismiss)
  }
}
