/*
 * Read-only view of one ticket: number, account, address, problem type, status, report and restore
 * dates, and comment. The dates stay as strings, not parsed, and the class has no setters or
 * constructor, so any field not filled in returns null.
 */
package coop.nisc.android.core.pojo.trouble;

/** A ticket in the trouble management system, as the server lists it. */
public class TmsTroubleTicket {
    private Long ticketNumber;
    private Long account;
    private String serviceAddress;
    private String problemType;
    private String status;
    private String reportDate;
    private String restoreDate;
    private String comment;

    public Long getTicketNumber() {
        return ticketNumber;
    }

    public Long getAccount() {
        return account;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public String getProblemType() {
        return problemType;
    }

    public String getStatus() {
        return status;
    }

    public String getReportDate() {
        return reportDate;
    }

    public String getRestoreDate() {
        return restoreDate;
    }

    public String getComment() {
        return comment;
    }
}
