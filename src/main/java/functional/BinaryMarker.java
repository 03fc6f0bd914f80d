/*
 * Marker interface with two type parameters and no methods.
 */
package functional;

public interface BinaryMarker<T1, T2> {
}
