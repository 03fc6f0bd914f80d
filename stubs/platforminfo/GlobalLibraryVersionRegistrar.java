// Stand-in for Firebase's process-wide library version registrar (its instance field and
// constructor are not public there).
package platforminfo;

public final class GlobalLibraryVersionRegistrar {
    public static volatile GlobalLibraryVersionRegistrar instance;
}
