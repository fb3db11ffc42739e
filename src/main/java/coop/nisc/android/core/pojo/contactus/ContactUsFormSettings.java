package coop.nisc.android.core.pojo.contactus;

import java.util.ArrayList;
import java.util.List;

/** What a form option does on submit, and which accounts it applies to. */
public class ContactUsFormSettings {
    private FormAction action;
    private FunctionCode function;
    private String soTypeCd;
    private List<String> excludedProviders = new ArrayList<>();

    public FormAction getAction() {
        return action;
    }

    public FunctionCode getFunction() {
        return function;
    }

    public String getSoTypeCd() {
        return soTypeCd;
    }

    public List<String> getExcludedProviders() {
        return excludedProviders;
    }
}
