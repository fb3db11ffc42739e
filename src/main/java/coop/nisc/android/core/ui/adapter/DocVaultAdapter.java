/*
 * Builds RecyclerView rows for document vault entries from a list the caller owns, one row per
 * document. Each bind sets the description and either the document type or a locale date. A click
 * posts a VaultDocumentEvent carrying that document on the given Otto Bus, so whoever subscribes
 * to the bus opens the document.
 */
package coop.nisc.android.core.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Bus;

import coop.nisc.android.core.R;
import coop.nisc.android.core.event.docvault.VaultDocumentEvent;
import coop.nisc.android.core.pojo.VaultDocument;

import java.util.List;

/**
 * Rows of the document vault: the description over the type and date. The co-op's documents show
 * their type; an account's documents, mostly bills, show their date. A tap posts VaultDocumentEvent.
 */
public class DocVaultAdapter extends RecyclerView.Adapter<DocVaultAdapter.DocumentHolder> {
    private final Context context;
    private final List<VaultDocument> documents;
    /**
     * When true, rows always show the document type instead of a date.
     */
    private final boolean companyDocuments;
    private final Bus bus;

    public DocVaultAdapter(Context context, List<VaultDocument> documents, boolean companyDocuments, Bus bus) {
        this.context = context;
        this.documents = documents;
        this.companyDocuments = companyDocuments;
        this.bus = bus;
    }

    @NonNull
    @Override
    public DocumentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocumentHolder(LayoutInflater.from(context).inflate(R.layout.doc_vault_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentHolder holder, int position) {
        VaultDocument document = documents.get(position);
        holder.title.setText(document.getDescription());
        // A document with no date falls back to its type, so the date formatter never gets null.
        if (companyDocuments || document.getDate() == null) {
            holder.detail.setText(document.getDocType());
        } else {
            // The medium date format follows the device's locale settings.
            holder.detail.setText(DateFormat.getMediumDateFormat(context).format(document.getDate()));
        }
        // Binding sets the listener each time, so a recycled row posts the document it currently
        // shows.
        holder.itemView.setOnClickListener(v -> bus.post(new VaultDocumentEvent(document)));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Looks up the two text views once per holder so binding does not search the view tree again.
     */
    static class DocumentHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        DocumentHolder(View view) {
            super(view);
            title = view.findViewById(R.id.document_title);
            detail = view.findViewById(R.id.document_detail);
        }
    }
}
