package cn.hikyson.godeye.core;

import cn.hikyson.godeye.core.internal.modules.startup.Startup;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AndroidGodEye's entry point (not served): gives the modules by name; only the
 * startup module is kept.
 */
public final class GodEye {
    public static final class ModuleName {
        public static final String STARTUP = "STARTUP";

        private ModuleName() {
        }
    }

    private static final GodEye INSTANCE = new GodEye();
    private final Map<String, Object> modules = new HashMap<>();

    private GodEye() {
        modules.put(ModuleName.STARTUP, new Startup());
    }

    public static GodEye instance() {
        return INSTANCE;
    }

    public Object getModule(String moduleName) {
        return modules.get(moduleName);
    }
}
