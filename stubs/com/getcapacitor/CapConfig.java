// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import android.content.Context;

/**
 * Holds only the allowNavigation hosts, set through its Builder.
 */
public class CapConfig {

    private String[] allowNavigation = new String[0];

    public String[] getAllowNavigation() {
        return allowNavigation;
    }

    public static class Builder {

        private final CapConfig config = new CapConfig();

        public Builder(Context context) {}

        public Builder setAllowNavigation(String[] allowNavigation) {
            config.allowNavigation = allowNavigation;
            return this;
        }

        public CapConfig create() {
            return config;
        }
    }
}
