package coop.nisc.android.core.event.docvault

import coop.nisc.android.core.pojo.VaultDocument

/** Posted on the bus when the member taps a document in the vault list. */
class VaultDocumentEvent(val vaultDocument: VaultDocument)
