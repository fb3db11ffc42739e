package coop.nisc.android.core.util

import coop.nisc.android.core.pojo.utility.CoopConfiguration

class UtilBillPay {
    companion object {
        /** The contact-tracking reason the co-op files auto-pay sign-ups under, if any. */
        fun getContactTrackingReasonForAutoPay(configuration: CoopConfiguration?): String? =
            configuration?.settings?.autoPayContactTrackingReasonCd
    }
}
