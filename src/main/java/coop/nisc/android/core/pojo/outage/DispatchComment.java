package coop.nisc.android.core.pojo.outage;

/** A crew dispatcher's note on an outage. */
public class DispatchComment {
    private String comment;
    private String time;

    public String getComment() {
        return comment;
    }

    public String getTime() {
        return time;
    }
}
