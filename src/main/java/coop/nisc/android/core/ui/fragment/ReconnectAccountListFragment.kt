/*
 * Shows a list of accounts, lets the user toggle which of them are marked as reconnected, and
 * hands the chosen list back to the hosting activity as its result. When the fragment is
 * recreated, the account list, the reconnected list and the view-only flag come from the saved
 * state; otherwise they come from the activity's intent. onSaveInstanceState writes them back
 * under the same keys. The adapter is given the bus, and reconnectAccountClicked receives
 * ReconnectEvent from it, flips the account's membership and redraws the list. Both buttons finish
 * the activity with the current reconnected list and differ only in result code.
 */
package coop.nisc.android.core.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.squareup.otto.Subscribe

import coop.nisc.android.core.R
import coop.nisc.android.core.event.payment.ReconnectEvent
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.ui.adapter.ReconnectAccountAdapter

class ReconnectAccountListFragment : BaseFragment() {
    private lateinit var saveButton: Button
    private lateinit var closeButton: Button
    private lateinit var reconnectAccountList: RecyclerView
    private lateinit var accountsToReconnect: ArrayList<Account>
    private lateinit var reconnectedAccounts: ArrayList<Account>
    /**
     * Stays null when neither saved state nor an intent supplied it. In that case no adapter is
     * attached and both buttons keep their default look.
     */
    private var viewOnly: Boolean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.fragment_reconnect_account_list, container, false)

        saveButton = view.findViewById(R.id.save_button)
        closeButton = view.findViewById(R.id.close_button)
        reconnectAccountList = view.findViewById(R.id.reconnected_accounts_list)

        if (savedInstanceState != null) {
            accountsToReconnect = savedInstanceState.getParcelableArrayList(
                "coop.nisc.android.core.AccountList"
            ) ?: arrayListOf()
            reconnectedAccounts = savedInstanceState.getParcelableArrayList(
                "coop.nisc.android.core.ReconnectedAccounts"
            ) ?: arrayListOf()
            // getBoolean falls back to false if the key was never saved, which happens when
            // viewOnly was null at save time.
            viewOnly = savedInstanceState.getBoolean("viewOnly")
        } else {
            activity?.intent?.let { intent ->
                accountsToReconnect = intent.getParcelableArrayListExtra(
                    "coop.nisc.android.core.AccountList"
                ) ?: arrayListOf()
                reconnectedAccounts = intent.getParcelableArrayListExtra(
                    "coop.nisc.android.core.ReconnectedAccounts"
                ) ?: arrayListOf()
                viewOnly = intent.getBooleanExtra(
                    "viewOnly",
                    false
                )
            }
        }

        // Copied into a val so the compiler can smart-cast it to Boolean, which it cannot do for
        // the mutable property itself.
        val localViewOnly = viewOnly
        context?.let {
            if(localViewOnly != null) {
                val adapter = ReconnectAccountAdapter(
                    it,
                    bus,
                    accountsToReconnect,
                    reconnectedAccounts,
                    localViewOnly
                )
                reconnectAccountList.adapter = adapter
                reconnectAccountList.itemAnimator = DefaultItemAnimator()
                reconnectAccountList.addItemDecoration(DividerItemDecoration(it, DividerItemDecoration.HORIZONTAL))
            }
        }

        setupListeners()
        localViewOnly?.let {
            if (it) {
                saveButton.visibility = View.GONE
                // In view-only mode nothing can be saved, so only a back button remains, and it
                // still returns RESULT_CANCELED.
                closeButton.text = getString(R.string.generic_btn_back)
            }
        }

        return view
    }

    private fun setupListeners() {
        closeButton.setOnClickListener {
            val intent = Intent()
            intent.putParcelableArrayListExtra(
                "coop.nisc.android.core.ReconnectedAccounts",
                reconnectedAccounts
            )
            // Cancelling still returns the current reconnected list, so the caller receives any
            // toggles made before closing.
            activity?.setResult(Activity.RESULT_CANCELED, intent)
            activity?.finish()
        }

        saveButton.setOnClickListener {
            val intent = Intent()
            intent.putParcelableArrayListExtra(
                "coop.nisc.android.core.ReconnectedAccounts",
                reconnectedAccounts
            )
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("coop.nisc.android.core.AccountList", accountsToReconnect)
        outState.putParcelableArrayList(
            "coop.nisc.android.core.ReconnectedAccounts",
            reconnectedAccounts
        )
        viewOnly?.let { outState.putBoolean("viewOnly", it) }
    }

    @Subscribe
    fun reconnectAccountClicked(event: ReconnectEvent) {
        val account = event.account
        if (reconnectedAccounts.contains(account)) {
            reconnectedAccounts.remove(account)
        } else {
            reconnectedAccounts.add(account)
        }
        reconnectAccountList.adapter?.notifyDataSetChanged()
    }
}
