/*
 * Shows a list of vault documents: either company documents, or one account's documents when the
 * host activity's intent carries a selectedAccount. The list is loaded through DocVaultViewModel.
 * The user can narrow it by doc type from a popup on the options menu. Tapping a document arrives
 * as a bus event. The fragment then checks storage permission and either opens the download dialog
 * for a file already on the device, or starts DocumentDownloadService and shows a loading view. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy ends that loading state.
 * The flags listenerEnabled and documentLoading link these steps, and the filtered list survives
 * recreation through the saved instance state.
 */
package coop.nisc.android.core.ui.fragment

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.squareup.otto.Subscribe

import coop.nisc.android.core.R
import coop.nisc.android.core.event.docvault.VaultDocumentEvent
import coop.nisc.android.core.event.generic.GenericEvent
import coop.nisc.android.core.pojo.VaultDocument
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.server.service.DocumentDownloadService
import coop.nisc.android.core.ui.adapter.DocVaultAdapter
import coop.nisc.android.core.ui.dialog.DocumentDownloadDialogFragment
import coop.nisc.android.core.util.FragmentTags
import coop.nisc.android.core.util.UtilAnalytics
import coop.nisc.android.core.util.UtilDocVault
import coop.nisc.android.core.util.UtilPermission
import coop.nisc.android.core.util.UtilString
import coop.nisc.android.core.viewmodel.DocVaultViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

class DocumentVaultFragment : BaseFragment() {

    private lateinit var docVaultViewModel: DocVaultViewModel

    /**
     * Bundle keys for saved state. The selected document is saved under the literal key
     * "vaultDocument".
     */
    private val FILTERED_VAULT_DOCUMENTS = "filteredVaultDocuments"
    private val DOCUMENT_LOADING = "documentLoading"

    /**
     * The document last tapped. It is kept so onRequestPermissionsResult can resume the same
     * download once permission is granted.
     */
    private var selectedVaultDocument: VaultDocument? = null
    private var selectedAccount: Account? = null
    /**
     * The full list from the view model. Both filtering and the doc-type menu read from it.
     */
    private var vaultDocuments = ArrayList<VaultDocument>()
    /**
     * The list the adapter shows. bindList hands this same object to the adapter, so it is cleared
     * and refilled in place rather than replaced.
     */
    private var filteredVaultDocuments = ArrayList<VaultDocument>()
    /**
     * True while a download runs. It keeps onSuccess from hiding the loading view that the
     * download put up.
     */
    private var documentLoading: Boolean = false
    /**
     * Gates document taps. It is closed on the first tap and reopened only when the dialog is
     * shown, the receiver fires or permission is denied, so repeated taps during a download are
     * ignored.
     */
    private var listenerEnabled = true

    private lateinit var documentRecyclerView: RecyclerView
    /**
     * False only when an account was passed in. It picks the view model call, the adapter mode and
     * the analytics page id.
     */
    private var companyDocuments = true

    private var adapter: DocVaultAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectedAccount = activity?.intent?.getParcelableExtra("selectedAccount")
        if (selectedAccount != null) {
            companyDocuments = false
        }

        val intentFilter = IntentFilter().apply {
            addAction(DocumentDownloadService.ACTION_DOCUMENT_DOWNLOADED)
            addAction(DocumentDownloadService.ACTION_DOCUMENT_DOWNLOAD_ERROR)
            addAction(DocumentDownloadService.ACTION_DOCUMENT_DOWNLOAD_CANCEL)
        }

        // Registered once per fragment instance and not exported. It is paired with the unregister
        // call in onDestroy.
        activity?.let { ContextCompat.registerReceiver(it, documentDownloadedReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_company_document_list, container, false)
        documentRecyclerView = view.findViewById(R.id.company_document_list)

        // Restored before setupObservers runs, so the first bindList keeps the saved filter
        // instead of resetting to all documents.
        savedInstanceState?.let {
            selectedVaultDocument = it.getParcelable("vaultDocument")
            filteredVaultDocuments = it.getParcelableArrayList(FILTERED_VAULT_DOCUMENTS) ?: ArrayList()
            documentLoading = it.getBoolean(DOCUMENT_LOADING)
        }

        // Observers are tied to viewLifecycleOwner, so each new view subscribes again.
        setupObservers()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(documentDownloadedReceiver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("vaultDocument", selectedVaultDocument)
        outState.putParcelableArrayList(FILTERED_VAULT_DOCUMENTS, filteredVaultDocuments)
        outState.putBoolean(DOCUMENT_LOADING, documentLoading)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.doc_vault_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.options_menu_filter)?.let {
            // Expects the filter item to have an action view that contains filter_image.
            val filterImage = it.actionView!!.findViewById<ImageView>(R.id.filter_image)
            val docTypes = UtilDocVault.getDocTypes(vaultDocuments)
            // With zero or one doc type there is nothing to choose, so the icon is hidden. For
            // documents of types "Bill" and "Notice", the popup shows the all-documents entry plus
            // those two.
            if (docTypes.size > 1) {
                filterImage.setOnClickListener {
                    context?.let { context ->
                        val popupMenu = PopupMenu(context, filterImage)
                        popupMenu.menu.add(getString(R.string.doc_vault_all_documents))
                        for (docType: String in docTypes) {
                            popupMenu.menu.add(docType)
                        }
                        // Popup choices go through onOptionsItemSelected, which decides the filter
                        // by the item's text.
                        popupMenu.setOnMenuItemClickListener { item ->
                            onOptionsItemSelected(item)
                        }
                        popupMenu.show()
                    }
                }
            } else {
                filterImage.visibility = View.GONE
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item whose text is not the all-documents label is treated as a doc type name.
        val docs: ArrayList<VaultDocument> = if (item.toString() == getString(R.string.doc_vault_all_documents)) {
            vaultDocuments
        } else {
            UtilDocVault.filterVaultDocumentsByDocType(vaultDocuments, item.toString())
        }
        // Refilled in place because the adapter holds this same list instance.
        filteredVaultDocuments.clear()
        filteredVaultDocuments.addAll(docs)
        if (filteredVaultDocuments.size > 1) {
            // Sorts newest first because the comparator takes its arguments reversed: a March
            // document comes before a January one.
            filteredVaultDocuments.sortWith( { vaultDocument1, vaultDocument2 -> compareValues(vaultDocument2.getDate(), vaultDocument1.getDate()) })
        }
        adapter?.notifyDataSetChanged()
        return super.onOptionsItemSelected(item)
    }

    @Subscribe
    fun documentClicked(event: VaultDocumentEvent) {
        if (listenerEnabled) {
            listenerEnabled = false
            selectedVaultDocument = event.vaultDocument
            context?.let { context ->
                if (UtilPermission.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // If the file is already on the device, the dialog opens and the gate reopens
                    // at once. Otherwise the gate stays closed until the receiver reports the
                    // download's outcome.
                    if (DocumentDownloadService.isDocumentDownloaded(context, event.vaultDocument)) {
                        showDownloadDialog(event.vaultDocument)
                        listenerEnabled = true
                    } else {
                        DocumentDownloadService.downloadDocument(context, event.vaultDocument)
                        showLoadingView()
                        documentLoading = true
                    }
                } else {
                    // The gate stays closed while the permission prompt is up.
                    // onRequestPermissionsResult reopens it or continues, without checking the
                    // request code.
                    requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            115
                    )
                }
            }
        }
    }

    @Subscribe
    fun documentDownloading(event: GenericEvent) {
        // The download dialog announces a new download, and the loading view is shown for it.
        if (event.task == DocumentDownloadDialogFragment.DOCUMENT_DOWNLOADING) {
            documentLoading = true
            showLoadingView()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // When permission is granted, the same branch as documentClicked runs on the remembered
        // document. When it is denied, only the gate reopens.
        if (UtilPermission.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
            context?.let { context ->
                selectedVaultDocument?.let { vaultDocument ->
                    if (DocumentDownloadService.isDocumentDownloaded(context, vaultDocument)) {
                        showDownloadDialog(vaultDocument)
                        listenerEnabled = true
                    } else {
                        listenerEnabled = false
                        DocumentDownloadService.downloadDocument(context, vaultDocument)
                        showLoadingView()
                        documentLoading = true
                    }
                }
            }
        } else {
            listenerEnabled = true
        }
    }

    private fun showDownloadDialog(vaultDocument: VaultDocument) {
        showDialogFragment(DocumentDownloadDialogFragment.newInstance(vaultDocument), FragmentTags.DOCUMENT_DOWNLOAD_DIALOG)
    }

    private fun setupObservers() {

        docVaultViewModel = ViewModelProvider(this).get(DocVaultViewModel::class.java)

        // On success, a null list becomes empty. Invalidating the menu makes onPrepareOptionsMenu
        // recompute the doc types from the new list.
        val observer = LoadableResourceObserver<ArrayList<VaultDocument>> (
                onSuccess = { vaultDocuments ->
                    if (!documentLoading) {
                        removeLoadingView()
                    }
                    this.vaultDocuments = vaultDocuments ?: ArrayList()
                    activity?.invalidateOptionsMenu()
                    bindList()
                },
                onError = { t ->
                    removeLoadingView()
                    showMessageView(getString(R.string.generic_dialog_title_error),
                            getString(R.string.doc_vault_vault_documents_error), true,
                            "DocumentVaultFragment")
                },
                onLoading = {
                    showLoadingView()
                }
        )

        // In account mode, if either the customer or account number is missing, nothing is
        // observed and the list never loads.
        if (!companyDocuments) {
            val custNbr = selectedAccount?.summary?.id?.custNbr?.toString() ?: ""
            val acctNbr = selectedAccount?.summary?.id?.acctNbr?.toString() ?: ""
            if (!UtilString.isNullOrEmpty(custNbr) && !UtilString.isNullOrEmpty(acctNbr)) {
                docVaultViewModel.getAccountDocuments(custNbr, acctNbr, false).observe(viewLifecycleOwner, observer)
            }
        } else {
            docVaultViewModel.getCompanyDocuments(false).observe(viewLifecycleOwner, observer)
        }
    }

    private fun bindList() {
        context?.let {
            // An empty result shows the empty-list message instead of the recycler.
            if (vaultDocuments.isNullOrEmpty()) {
                showErrorView(getString((R.string.doc_vault_empty_list)))
            } else {
                // An empty filtered list means no filter is applied yet, so it starts as a copy of
                // the full list.
                if (filteredVaultDocuments.isEmpty()) {
                    filteredVaultDocuments.addAll(vaultDocuments)
                }
                if (filteredVaultDocuments.size > 1) {
                    filteredVaultDocuments.sortWith( { vaultDocument1, vaultDocument2 -> compareValues(vaultDocument2.getDate(), vaultDocument1.getDate()) })
                }
                // A new adapter is built on every successful load. The bus is passed so that row
                // taps reach documentClicked.
                adapter = DocVaultAdapter(it, filteredVaultDocuments, companyDocuments, bus)
                documentRecyclerView.itemAnimator = DefaultItemAnimator()
                documentRecyclerView.addItemDecoration(DividerItemDecoration(it, DividerItemDecoration.VERTICAL))
                documentRecyclerView.adapter = adapter
            }
        }
    }

    /**
     * Each of the three actions first clears the loading view and the flags. A cancel does nothing
     * beyond that.
     */
    private val documentDownloadedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            removeLoadingView()
            documentLoading = false
            listenerEnabled = true
            when(intent.action) {
                DocumentDownloadService.ACTION_DOCUMENT_DOWNLOADED -> {
                    // The finished document comes from the broadcast extra. If the extra is
                    // absent, no dialog opens.
                    val vaultDocument = intent.getParcelableExtra<VaultDocument>(DocumentDownloadService.EXTRA_VAULT_DOCUMENT)
                    vaultDocument?.let {
                        showDownloadDialog(it)
                    }
                }
                DocumentDownloadService.ACTION_DOCUMENT_DOWNLOAD_ERROR -> {
                    showMessageView(getString(R.string.generic_dialog_title_error),
                            getString(R.string.doc_vault_vault_documents_error), false,
                            "DocumentVaultFragment")
                }
            }
        }
    }

    /**
     * Builds the analytics page id, with the suffix chosen by the company or customer mode.
     */
    override fun getPageId(): String {
        return if (companyDocuments) {
            UtilAnalytics.buildPageView(
                HomeGadgets.DOCUMENTS.getName(),
                "companyDocuments")
        } else {
            UtilAnalytics.buildPageView(
                HomeGadgets.DOCUMENTS.getName(),
                "customerDocuments")
        }
    }
}
