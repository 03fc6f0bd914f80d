/*
 * Plain holder for a name and a set of string tags.
 */
package app.model2;

import java.util.Set;

public final class ServiceProfile {

    public String name;

    public Set<String> tags;

}
