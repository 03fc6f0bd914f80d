package app.spp

/** A link to one wear device, as a WearApiCall hands it out (getConnection). */
interface Connection {
    fun isConnected(): Boolean
}
