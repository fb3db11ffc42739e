package coop.nisc.android.core.server.response;

/** A failed server call or server answer, with the app's result code for it (400 = no connection). */
public class DataProviderException extends Exception {
    private final int resultCode;

    public DataProviderException(String message, int resultCode) {
        super(message);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
