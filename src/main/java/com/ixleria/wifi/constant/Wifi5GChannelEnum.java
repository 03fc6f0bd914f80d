package com.ixleria.wifi.constant;

/**
 * Frequencies follow 5000 + 5 × channel, e.g. 36 is 5180 MHz; 38, 42 and 46 fill 10 MHz steps
 * between them.
 */
public enum Wifi5GChannelEnum {
    CHANNEL_36(36, 5180), CHANNEL_38(38, 5190),
    CHANNEL_40(40, 5200), CHANNEL_42(42, 5210),
    CHANNEL_44(44, 5220), CHANNEL_46(46, 5230),
    CHANNEL_48(48, 5240),

    CHANNEL_52(52, 5260), CHANNEL_56(56, 5280),
    CHANNEL_60(60, 5300), CHANNEL_64(64, 5320),

    /**
     * Channels 100 to 140 (5500 to 5700 MHz) fall in neither is5GLowFreq nor is5GHighFreq.
     */
    CHANNEL_100(100, 5500), CHANNEL_104(104, 5520),
    CHANNEL_108(108, 5540), CHANNEL_112(112, 5560),
    CHANNEL_116(116, 5580), CHANNEL_120(120, 5600),
    CHANNEL_124(124, 5620), CHANNEL_128(128, 5640),
    CHANNEL_132(132, 5660), CHANNEL_136(136, 5680),
    CHANNEL_140(140, 5700),

    CHANNEL_149(149, 5745), CHANNEL_153(153, 5765),
    CHANNEL_157(157, 5785), CHANNEL_161(161, 5805),
    CHANNEL_165(165, 5825);

    /** Channel number. */
    private final int mChannel;
    /** Frequency(MHz). */
    private final int mFreq;

    Wifi5GChannelEnum(int channel, int freq) {
        this.mChannel = channel;
        this.mFreq = freq;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getFreq() {
        return mFreq;
    }

    /**
     * Get the Frequency of a specific channel.
     *
     * @param channel number.
     * @return frequency in MHz or 0(Invalid channel number).
     */
    public static int freqOfChannel(int channel) {
        // Linear scan over values(); an unlisted channel such as 144 returns 0.
        for (Wifi5GChannelEnum wgce : Wifi5GChannelEnum.values()) {
            if (channel == wgce.mChannel) {
                return wgce.mFreq;
            }
        }

        return 0;
    }

    /**
     * Get the channel of a specific Frequency.
     *
     * @param freq Frequency in MHz.
     * @return channel number or 0(Invalid frequency).
     */
    public static int channelOfFreq(int freq) {
        // Exact match only; 5185, for example, returns 0.
        for (Wifi5GChannelEnum wgce : Wifi5GChannelEnum.values()) {
            if (freq == wgce.mFreq) {
                return wgce.mChannel;
            }
        }

        return 0;
    }

    /**
     * Get the enumeration object of Frequency.
     *
     * @param freq Frequency in MHz.
     * @return enumeration object or null(Invalid frequency).
     */
    public static Wifi5GChannelEnum valueOfFreq(int freq) {
        // Must list the same channels as the constants above; a missing case returns null.
        return switch (freq) {
            case 5180 -> CHANNEL_36;
            case 5190 -> CHANNEL_38;
            case 5200 -> CHANNEL_40;
            case 5210 -> CHANNEL_42;
            case 5220 -> CHANNEL_44;
            case 5230 -> CHANNEL_46;
            case 5240 -> CHANNEL_48;
            case 5260 -> CHANNEL_52;
            case 5280 -> CHANNEL_56;
            case 5300 -> CHANNEL_60;
            case 5320 -> CHANNEL_64;
            case 5500 -> CHANNEL_100;
            case 5520 -> CHANNEL_104;
            case 5540 -> CHANNEL_108;
            case 5560 -> CHANNEL_112;
            case 5580 -> CHANNEL_116;
            case 5600 -> CHANNEL_120;
            case 5620 -> CHANNEL_124;
            case 5640 -> CHANNEL_128;
            case 5660 -> CHANNEL_132;
            case 5680 -> CHANNEL_136;
            case 5700 -> CHANNEL_140;
            case 5745 -> CHANNEL_149;
            case 5765 -> CHANNEL_153;
            case 5785 -> CHANNEL_157;
            case 5805 -> CHANNEL_161;
            case 5825 -> CHANNEL_165;
            default -> null;
        };
    }

    /**
     * Check the frequency is in low 5G band or not.
     *
     * @param freq Frequency in MHz.
     * @return true if in the range of 5170~5330, false otherwise.
     */
    public static boolean is5GLowFreq(int freq) {
        // Both bounds are exclusive: 5170 and 5330 return false, while 5180 to 5320 return true.
        return freq > 5170 && freq < 5330;
    }

    /**
     * Check the frequency is in high 5G band or not.
     *
     * @param freq Frequency in MHz.
     * @return true if in the range of 5735~5835, false otherwise.
     */
    public static boolean is5GHighFreq(int freq) {
        // Exclusive bounds: 5745 to 5825 (channels 149 to 165) return true, while 5735 and 5835
        // return false.
        return freq > 5735 && freq < 5835;
    }
}
