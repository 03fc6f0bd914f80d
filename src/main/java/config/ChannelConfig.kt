package config

/** The publishing channel the wear core was set to. */
class ChannelConfig {
    var channel: String = ""

    companion object {
        @JvmStatic
        val instance = ChannelConfig()
    }
}
