package coop.nisc.android.core.pojo.bill;

import java.io.Serializable;

/** The priority of a provider (lower wins) where one account number is billed by several. */
public class ProviderPriorityEntry implements Serializable {
    private String provider;
    private Integer priority;

    public ProviderPriorityEntry(String provider, Integer priority) {
        this.provider = provider;
        this.priority = priority;
    }

    public String getProvider() {
        return provider;
    }

    public Integer getPriority() {
        return priority;
    }
}
