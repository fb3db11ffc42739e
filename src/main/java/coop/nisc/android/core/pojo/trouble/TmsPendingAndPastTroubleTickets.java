package coop.nisc.android.core.pojo.trouble;

import java.util.ArrayList;

/** The member's TMS tickets, split into pending (still open) and past (resolved) ones. */
public class TmsPendingAndPastTroubleTickets {
    private ArrayList<TmsTroubleTicket> pendList = new ArrayList<>();
    private ArrayList<TmsTroubleTicket> pastList = new ArrayList<>();

    public ArrayList<TmsTroubleTicket> getPendList() {
        return pendList;
    }

    public ArrayList<TmsTroubleTicket> getPastList() {
        return pastList;
    }
}
