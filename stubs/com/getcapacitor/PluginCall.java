// Stand-in for Capacitor's Android runtime.
package com.getcapacitor;

/** A page's call: its options, and what it answered the page with. */
public class PluginCall {

    private final JSObject data;
    private JSObject result;
    private JSObject error;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    /**
     * Kept for getResult and getError, which Capacitor lacks; there resolve and reject send the
     * answer to the page.
     */
    public void resolve(JSObject data) {
        result = data;
    }

    public void reject(String message, String code) {
        error = new JSObject().put("message", message).put("code", code);
    }

    public JSObject getResult() {
        return result;
    }

    public JSObject getError() {
        return error;
    }
}
