/*
 * Lists the vault documents of the co-op or of one customer's account, and fetches one document's
 * content, all through the inherited get helper. Each query value passes through encode first, and
 * both list methods share the one DOCUMENTS type built when the class loads.
 */
package coop.nisc.android.core.server.provider;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.VaultDocument;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** The document vault: the co-op's documents, an account's documents, and a document's content. */
public class DocVaultProvider extends RestProvider {
    private static final Type DOCUMENTS = new TypeToken<ArrayList<VaultDocument>>() { }.getType();

    @Inject
    public DocVaultProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                            PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    public ArrayList<VaultDocument> getCompanyDocuments() throws DataProviderException {
        return get("docVault/company", DOCUMENTS);
    }

    public ArrayList<VaultDocument> getAccountDocuments(String custNbr, String acctNbr) throws DataProviderException {
        // Uri.encode escapes all but unreserved characters, so an acctNbr of "12&3" is sent as
        // "12%263" and cannot start a second parameter.
        return get("docVault/account?custNbr=" + encode(custNbr) + "&acctNbr=" + encode(acctNbr), DOCUMENTS);
    }

    public String getDocumentContent(VaultDocument document) throws DataProviderException {
        JsonObject answer = get("docVault/document?id=" + encode(document.getId()), JsonObject.class);
        // The content arrives as a string member of a JSON object, and a reply without "content"
        // throws NullPointerException.
        return answer.get("content").getAsString();
    }

    private static String encode(String value) {
        return Uri.encode(value);
    }
}
