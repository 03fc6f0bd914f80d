/*
 * Every method but exact "GET" and "HEAD" needs a body; matching is case-sensitive.
 */
package net.jalvovia

object HttpMethods {

    @JvmStatic
    fun requiresBody(method: String): Boolean {
        return method != "GET" && method != "HEAD"
    }

}
