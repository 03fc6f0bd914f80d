/*
 * Holds no state; its text form always reports a null client id.
 */
package app.endpoint;

public final class ClientInfo2 {

    @Override
    public final String toString() {
        return "ClientInfo{clientId='null'}";
    }
}
