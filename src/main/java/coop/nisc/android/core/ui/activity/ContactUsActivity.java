package coop.nisc.android.core.ui.activity;

/** The root of contact us: the co-op's contact options, which the custom form returns to. */
public class ContactUsActivity extends GeneralInquiryActivity {
}
