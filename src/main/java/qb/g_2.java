/*
 * Generic interface with one no-argument method that does not use T.
 */
package qb;

public interface g_2<T> {
    void a();
}
