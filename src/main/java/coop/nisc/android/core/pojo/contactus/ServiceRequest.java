package coop.nisc.android.core.pojo.contactus;

/** A service order the member asked for, as the server lists it. */
public class ServiceRequest {
    private Long soNbr;
    private String soStatCd;
    private String soTypeDesc;

    public Long getSoNbr() {
        return soNbr;
    }

    public String getSoStatCd() {
        return soStatCd;
    }

    public String getSoTypeDesc() {
        return soTypeDesc;
    }
}
