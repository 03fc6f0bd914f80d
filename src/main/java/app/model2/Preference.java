/*
 * Plain holder pairing a string value with an enabled flag.
 */
package app.model2;

public final class Preference {

    public String value;

    public boolean enabled;

}
