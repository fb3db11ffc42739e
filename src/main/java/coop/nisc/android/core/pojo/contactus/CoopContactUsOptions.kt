package coop.nisc.android.core.pojo.contactus

/** Which ways of contacting the co-op the member's accounts offer (from the server). */
data class CoopContactUsOptions(
    val reportOutage: Boolean,
    val serviceRequest: Boolean,
    val generalInquiry: Boolean,
    val billingInquiry: Boolean,
    val callBack: Boolean,
    val trackIssues: Boolean,
    val customForms: Boolean
)
