package javax.jnlp;

/** Stand-in (Java Web Start API): thrown when a requested service is not available. */
public class UnavailableServiceException extends Exception {

    public UnavailableServiceException(String message) {
        super(message);
    }
}
