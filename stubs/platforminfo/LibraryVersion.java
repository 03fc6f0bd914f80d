// Stand-in for the library version entry of Firebase's platform info: the type under which
// library versions are registered in the component container.
package platforminfo;

public abstract class LibraryVersion {
}
