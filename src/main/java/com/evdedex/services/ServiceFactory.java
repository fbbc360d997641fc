package com.evdedex.services;

import java.util.HashMap;

/** The host's services, told when an account's service domains change; none are set up yet. */
public class ServiceFactory {

    public static final ServiceFactory instance = new ServiceFactory();

    public interface DomainsListener {
        void onDomainsUpdated(HashMap<String, String> domains);
    }

    public interface Services {
        DomainsListener getDomainsListener();
    }

    /**
     * Volatile so a value set on one thread is seen by readers on others; null means not
     * initialized.
     */
    private volatile Services services;

    public boolean isInitialized() {
        return services != null;
    }

    public Services getServices() {
        return services;
    }
}
