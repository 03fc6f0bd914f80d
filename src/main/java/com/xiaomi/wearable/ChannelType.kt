/*
 * Holds integer channel type codes and two static checks that split them into the Lyra channel and
 * everything else. @Keep keeps these names through shrinking, and the private constructor prevents
 * instances.
 */
package com.xiaomi.wearable

import androidx.annotation.Keep

@Keep
class ChannelType private constructor() {
    @Keep
    companion object {
        const val TYPE_UNKWOWN = -100

        const val TYPE_PROTO = 101 //手表->手机的proto npc通道

        const val TYPE_AUTH = 100
        const val TYPE_FITNESS = 102
        const val TYPE_VOICE = 103
        const val TYPE_MASS = 104
        const val TYPE_OTA = 105
        const val TYPE_VERSION = 106
        const val TYPE_CAPTURE = 107
        const val TYPE_NET_PROXY = 108
        const val TYPE_INFO = 109

        const val TYPE_GNSS = 110  //GNSS基站数据传输

        const val TYPE_CAMERA = 111 //摄像头通道

        const val TYPE_LYRA = 112   //Lyra消息通道

        const val TYPE_RESREARCH = 113   //研究型通道

        const val TYPE_WEARABLE = 199 //手表->手机原来的wearable

        /**
         * Every code other than TYPE_LYRA counts as wearable, including TYPE_UNKWOWN and unlisted
         * values, so the two checks are exact complements.
         */
        @JvmStatic
        fun isWearableChannel(type: Int) = (type != TYPE_LYRA)

        @JvmStatic
        fun isLyraChannel(type: Int) = (type == TYPE_LYRA)

    }
}
