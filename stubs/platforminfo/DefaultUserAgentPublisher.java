// Stand-in for Firebase's user agent publisher (its constructor is not public there): holds the
// library versions of the container and the global registrar.
package platforminfo;

import java.util.Set;

public final class DefaultUserAgentPublisher {
    public final Set<LibraryVersion> versions;
    public final GlobalLibraryVersionRegistrar registrar;

    public DefaultUserAgentPublisher(Set<LibraryVersion> versions, GlobalLibraryVersionRegistrar registrar) {
        this.versions = versions;
        this.registrar = registrar;
    }
}
