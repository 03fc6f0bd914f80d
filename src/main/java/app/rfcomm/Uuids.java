/*
 * A static initializer parses one fixed UUID string when the class loads and discards the result.
 */
package app.rfcomm;

import java.util.UUID;

public final class Uuids {

    static {
        UUID.fromString("98b97136-36a2-11ea-8467-484d7e99a198");
    }
}
