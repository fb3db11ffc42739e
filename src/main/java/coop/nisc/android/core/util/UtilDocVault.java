/*
 * Supplies the distinct document types for choosing a filter, and the documents of the chosen
 * type.
 */
package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.VaultDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Document types in the vault and filtering by them. */
public final class UtilDocVault {
    private UtilDocVault() {
    }

    /** The distinct document types, in alphabetical order. */
    public static List<String> getDocTypes(List<VaultDocument> documents) {
        // The TreeSet drops duplicates and sorts case-sensitively, so "Bill" sorts before
        // "agreement"; documents with no type are skipped.
        TreeSet<String> types = new TreeSet<>();
        for (VaultDocument document : documents) {
            if (document.getDocType() != null) {
                types.add(document.getDocType());
            }
        }
        return new ArrayList<>(types);
    }

    public static ArrayList<VaultDocument> filterVaultDocumentsByDocType(List<VaultDocument> documents, String docType) {
        ArrayList<VaultDocument> filtered = new ArrayList<>();
        for (VaultDocument document : documents) {
            // Calling equals on docType means documents with a null type never match; the
            // documents keep their input order.
            if (docType.equals(document.getDocType())) {
                filtered.add(document);
            }
        }
        return filtered;
    }
}
