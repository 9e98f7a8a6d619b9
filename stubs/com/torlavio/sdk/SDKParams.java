// Plain stand-in for the MARSDK host that loads this plug-in; no registry serves it.
package com.torlavio.sdk;

import java.util.Map;

public class SDKParams {
    private final Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public int getInt(String key) {
        return Integer.parseInt(configs.get(key));
    }

    public Map<String, String> getConfings() {
        return configs;
    }
}
