package flow.remote.event;

/**
 * The stream's remote end and its state, posted on the event bus: 700 when the stream screen is
 * in front, -700 when it leaves.
 */
public class RemoteStateEvent {
    private final String ip;
    private final int port;
    private final int state;

    public RemoteStateEvent(String ip, int port, int state) {
        this.ip = ip;
        this.port = port;
        this.state = state;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getState() {
        return state;
    }
}
