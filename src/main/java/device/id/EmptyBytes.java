/*
 * Shared zero-length byte array; having no elements, it cannot be altered through any reference.
 */
package device.id;

public final class EmptyBytes {
    public final static byte[] bytes = new byte[0];
}
