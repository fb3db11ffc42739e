/*
 * Sends trouble tickets to the server through the shared REST helpers, so each call goes to the
 * current provider's domain with the stored session as bearer. The two create methods POST the
 * request and read the new number from the answer. The TMS listing is a GET that answers pending
 * and past tickets in one object. An HTTP failure or an unreachable server surfaces as a
 * DataProviderException.
 */
package coop.nisc.android.core.server.provider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.pojo.trouble.TmsPendingAndPastTroubleTickets;
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicketRequest;
import coop.nisc.android.core.pojo.trouble.TroubleTicket;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

/** Trouble tickets on the server: classic tickets and TMS tickets. */
public class TroubleTicketProvider extends RestProvider {

    @Inject
    public TroubleTicketProvider(OkHttpClient client, Gson gson, ServiceProviderContext serviceProviderContext,
                                 PreferenceManager preferenceManager) {
        super(client, gson, serviceProviderContext, preferenceManager);
    }

    /** Opens the ticket; answers its new number. */
    public Long createTicket(TroubleTicket ticket) throws DataProviderException {
        JsonObject answer = post("troubleTickets", ticket, JsonObject.class);
        // This runs only on a successful answer, because post has already thrown for a non-2xx
        // status.
        return answer.get("ticketNumber").getAsLong();
    }

    /** Opens the TMS ticket; answers its new number. */
    public Long createTmsTicket(TmsTroubleTicketRequest request) throws DataProviderException {
        JsonObject answer = post("tmsTickets", request, JsonObject.class);
        return answer.get("ticketNumber").getAsLong();
    }

    /**
     * A GET with no body; the single answer holds both the pending and the past TMS tickets.
     */
    public TmsPendingAndPastTroubleTickets getTmsTickets() throws DataProviderException {
        return get("tmsTickets", TmsPendingAndPastTroubleTickets.class);
    }
}
