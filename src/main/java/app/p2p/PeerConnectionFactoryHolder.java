/*
 * Process-wide holder that builds the WebRTC PeerConnectionFactory on first use. getInstance and
 * getFactory both use double-checked locking on volatile fields, so
 * PeerConnectionFactory.initialize runs once per holder and every caller gets the same factory.
 * Initialization uses the application context from App2. Only when the config has both the
 * internal-tracer and debug flags set does it enable WebRTC's internal tracer and route LS_ERROR
 * logs through WebRtcLogger.
 */
package app.p2p;

import app.core.App2;

import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

public class PeerConnectionFactoryHolder {
    private static volatile PeerConnectionFactoryHolder INSTANCE;
    private volatile PeerConnectionFactory factory;

    private PeerConnectionFactoryHolder() {
    }

    public static PeerConnectionFactoryHolder getInstance() {
        if (INSTANCE == null) {
            synchronized (PeerConnectionFactoryHolder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PeerConnectionFactoryHolder();
                }
            }
        }
        return INSTANCE;
    }

    public PeerConnectionFactory getFactory() {
        if (factory == null) {
            synchronized (this) {
                if (factory == null) {
                    PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(App2.getInstance().getContext());
                    App2.Config config = App2.getInstance().getConfig();
                    if (config.isInternalTracer() && config.isDebug()) {
                        builder = builder.setEnableInternalTracer(true).setInjectableLogger(new WebRtcLogger(), Logging.Severity.LS_ERROR);
                    }
                    PeerConnectionFactory.initialize(builder.createInitializationOptions());
                    factory = PeerConnectionFactory.builder()
                            .createPeerConnectionFactory();
                }
            }
        }
        return factory;
    }
}
