package javax.jnlp;

/**
 * Stand-in for the Java Web Start service lookup (not part of JDK 17). The client never runs
 * under Web Start here, so every lookup fails as it does outside Web Start.
 */
public final class ServiceManager {

    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("not running under Java Web Start: " + name);
    }
}
