/*
 * Runs downloads one at a time on the IntentService worker thread. downloadDocument starts the
 * service with the document as an extra. onHandleIntent fetches the content through
 * DocVaultProvider, writes it to a ".part" file, and renames that file onto the path that
 * getDocumentFile gives and isDocumentDownloaded checks. After success or a caught failure it
 * broadcasts the result, limited to this app's package.
 */
package coop.nisc.android.core.server.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.log.impl.Logger;
import coop.nisc.android.core.pojo.VaultDocument;
import coop.nisc.android.core.server.provider.DocVaultProvider;
import coop.nisc.android.core.server.response.DataProviderException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a vault document from the server into the app's documents folder and reports the
 * outcome in a broadcast: ACTION_DOCUMENT_DOWNLOADED (with the document), ACTION_DOCUMENT_DOWNLOAD_ERROR,
 * or ACTION_DOCUMENT_DOWNLOAD_CANCEL when the session has ended and the server refuses the download.
 */
public class DocumentDownloadService extends IntentService {
    public static final String ACTION_DOCUMENT_DOWNLOADED = "coop.nisc.android.core.intent.action. ACTION_DOCUMENT_DOWNLOADED";
    public static final String ACTION_DOCUMENT_DOWNLOAD_ERROR = "coop.nisc.android.core.intent.action. ACTION_DOCUMENT_DOWNLOAD_ERROR";
    public static final String ACTION_DOCUMENT_DOWNLOAD_CANCEL = "coop.nisc.android.core.intent.action. ACTION_DOCUMENT_DOWNLOAD_CANCEL";
    /**
     * The same key names the document in the request intent and in the success broadcast.
     */
    public static final String EXTRA_VAULT_DOCUMENT = "vaultDocument";

    public DocumentDownloadService() {
        super("DocumentDownloadService");
    }

    public static void downloadDocument(Context context, VaultDocument document) {
        context.startService(new Intent(context, DocumentDownloadService.class).putExtra(EXTRA_VAULT_DOCUMENT, document));
    }

    public static boolean isDocumentDownloaded(Context context, VaultDocument document) {
        return getDocumentFile(context, document).isFile();
    }

    /** Where a document is kept once downloaded; the id keeps documents with the same file name apart. */
    public static File getDocumentFile(Context context, VaultDocument document) {
        // For id 7 and file name "bill.pdf", the file is "7_bill.pdf" in the app's external
        // documents folder.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), document.getId() + "_" + document.getFileName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        VaultDocument document = intent.getParcelableExtra(EXTRA_VAULT_DOCUMENT);
        // This starts as the success action. A catch below switches the action, and the document
        // extra is added only once the file is in place.
        Intent result = new Intent(ACTION_DOCUMENT_DOWNLOADED).setPackage(getPackageName());
        try {
            // The content arrives as a String and is written out as UTF-8 bytes.
            String content = SmartHubToothpick.getInjector().getInstance(DocVaultProvider.class).getDocumentContent(document);
            File file = getDocumentFile(this, document);
            File partial = new File(file.getPath() + ".part");
            // This creates the folder when needed. The mkdirs result is not checked, so a failure
            // shows up when the stream is opened, as an IOException.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(partial)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
            // renamed only when complete, so a failed download never counts as downloaded
            if (!partial.renameTo(file)) {
                throw new IOException("Unable to save " + file);
            }
            result.putExtra(EXTRA_VAULT_DOCUMENT, document);
        } catch (DataProviderException e) {
            Logger.e(getClass(), "Unable to download document " + document.getId(), e);
            // Result code 401 means the server refused the session, which is reported as a cancel.
            // 400 (no connection) and every other code are reported as errors.
            result.setAction(e.getResultCode() == 401 ? ACTION_DOCUMENT_DOWNLOAD_CANCEL : ACTION_DOCUMENT_DOWNLOAD_ERROR);
        } catch (IOException e) {
            Logger.e(getClass(), "Unable to save document " + document.getId(), e);
            result.setAction(ACTION_DOCUMENT_DOWNLOAD_ERROR);
        }
        sendBroadcast(result);
    }
}
