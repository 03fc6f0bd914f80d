/*
 * Holds one lazily created MAC provider that Hkdf shares across calls.
 */
package uwb2;

public final class HkdfHolder {
    public static HkdfHolder instance;
    public final ConnectedAdvTask factory;

    public HkdfHolder(ConnectedAdvTask.MacProvider macProvider) {
        this.factory = macProvider;
    }
}
