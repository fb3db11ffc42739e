package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.DocumentVaultFragment

/** Hosts the document vault: the co-op's documents, or an account's when the intent carries "selectedAccount". */
class DocumentVaultActivity : BaseSinglePaneActivity(R.string.doc_vault_title) {
    override fun onCreatePane(): Fragment = DocumentVaultFragment()
}
