package com.evdedex.infra.settings;

/** The SDK's feature toggles, each a bool resource of the same name. */
public class FeatureToggles {

    public enum FeatureFlag {
        /**
         * The constant's name is the resource name; renaming it breaks the match.
         */
        show_outbound_in_app_message
    }
}
