package javax.jnlp;

import java.net.URL;

/** Stand-in (Java Web Start API): the service that reports the application's code base. */
public interface BasicService {

    URL getCodeBase();
}
