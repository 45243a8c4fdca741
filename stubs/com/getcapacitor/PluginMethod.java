// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a plugin method that a page may call. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {}
