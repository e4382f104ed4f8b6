package cn.hikyson.godeye.core.internal.modules.startup;

/**
 * Stand-in for AndroidGodEye's startup figure (not served): cold or hot, and the time it took.
 */
public class StartupInfo {
    public final String startupType;
    public final long startupTime;

    public StartupInfo(String startupType, long startupTime) {
        this.startupType = startupType;
        this.startupTime = startupTime;
    }
}
