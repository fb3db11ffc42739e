package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.payment.NiscEAcct;

public final class UtilPayment {
    private UtilPayment() {
    }

    /** A payment method is cancelled once its cancel date has come. */
    public static boolean isCanceled(NiscEAcct method) {
        return method.getCancelDate() != null && method.getCancelDate() <= System.currentTimeMillis();
    }
}
