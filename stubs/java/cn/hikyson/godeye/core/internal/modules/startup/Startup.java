package cn.hikyson.godeye.core.internal.modules.startup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidGodEye's startup module (not served): records every startup figure given.
 */
public class Startup {
    private final List<StartupInfo> produced = new ArrayList<>();

    public synchronized void produce(StartupInfo info) {
        produced.add(info);
    }

    public synchronized List<StartupInfo> produced() {
        return new ArrayList<>(produced);
    }
}
