/*
 * Offers actions for a vault document already on the device. Open hands the file to a viewing app
 * through a FileProvider content URI. Download again restarts DocumentDownloadService and posts a
 * GenericEvent carrying DOCUMENT_DOWNLOADING on the Otto bus. Cancel just closes the dialog.
 */
package coop.nisc.android.core.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Bus;

import coop.nisc.android.core.R;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.event.generic.GenericEvent;
import coop.nisc.android.core.pojo.VaultDocument;
import coop.nisc.android.core.server.service.DocumentDownloadService;

/**
 * A downloaded vault document: open it in an app that shows its type, or download it again (which
 * posts GenericEvent(DOCUMENT_DOWNLOADING) so the vault shows loading until the download reports).
 */
public class DocumentDownloadDialogFragment extends DialogFragment {
    /**
     * Public so subscribers can match the GenericEvent posted here against this value.
     */
    public static final String DOCUMENT_DOWNLOADING = "documentDownloading";
    private static final String DOCUMENT = "vaultDocument";

    public static DocumentDownloadDialogFragment newInstance(VaultDocument document) {
        DocumentDownloadDialogFragment fragment = new DocumentDownloadDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(DOCUMENT, document);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The document comes from the arguments so it survives recreation of the fragment.
        VaultDocument document = requireArguments().getParcelable(DOCUMENT);
        return new AlertDialog.Builder(requireContext())
                .setTitle(document.getDescription())
                .setMessage(getString(R.string.doc_vault_downloaded, document.getFileName()))
                .setPositiveButton(R.string.doc_vault_open, (d, which) -> open(document))
                .setNeutralButton(R.string.doc_vault_download_again, (d, which) -> {
                    // The download is started before the event is posted, so subscribers hear
                    // about it only after the service call has returned.
                    DocumentDownloadService.downloadDocument(requireContext(), document);
                    SmartHubToothpick.getInjector().getInstance(Bus.class).post(new GenericEvent(DOCUMENT_DOWNLOADING));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void open(VaultDocument document) {
        // The authority is the package name plus ".fileprovider", so a provider with that
        // authority must be declared, with paths covering the document file; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider",
                DocumentDownloadService.getDocumentFile(requireContext(), document));
        // The MIME type narrows which apps can handle the intent, and the read grant lets the
        // chosen app open the content URI without file access of its own.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, document.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // When no installed app handles the type, a toast is shown instead of letting the
        // exception escape.
        try {
            startActivity(view);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.doc_vault_no_viewer, Toast.LENGTH_LONG).show();
        }
    }
}
