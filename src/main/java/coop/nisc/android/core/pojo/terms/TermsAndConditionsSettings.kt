package coop.nisc.android.core.pojo.terms

import java.io.Serializable

/** Terms the member must accept: a title and the text. */
class TermsAndConditionsSettings : Serializable {
    var title: String = ""
    var termsAndConditionsText: String? = null
}
