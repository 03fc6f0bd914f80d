package com.ixleria.wifi.constant;

/**
 * Frequencies follow 2407 + 5 × channel, e.g. channel 6 is 2437 MHz; channel 14 is absent, so it
 * yields 0 or null.
 */
public enum Wifi2Dot4GChannelEnum {
    /** 2.4G channels enumeration. */
    CHANNEL_1(1, 2412), CHANNEL_2(2, 2417), CHANNEL_3(3, 2422),
    CHANNEL_4(4, 2427), CHANNEL_5(5, 2432), CHANNEL_6(6, 2437), CHANNEL_7(7, 2442),
    CHANNEL_8(8, 2447), CHANNEL_9(9, 2452), CHANNEL_10(10, 2457),
    CHANNEL_11(11, 2462), CHANNEL_12(12, 2467), CHANNEL_13(13, 2472);

    /** Channel number. */
    private final int mChannel;
    /** Frequency(MHz). */
    private final int mFreq;

    Wifi2Dot4GChannelEnum(int channel, int freq) {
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
        // Scans values(), which returns a new array on each call; a miss falls through to 0.
        for (Wifi2Dot4GChannelEnum wdgce : Wifi2Dot4GChannelEnum.values()) {
            if (channel == wdgce.mChannel) {
                return wdgce.mFreq;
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
        // Exact match only; a frequency between channels, e.g. 2415, returns 0.
        for (Wifi2Dot4GChannelEnum wdgce : Wifi2Dot4GChannelEnum.values()) {
            if (freq == wdgce.mFreq) {
                return wdgce.mChannel;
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
    public static Wifi2Dot4GChannelEnum valueOfFreq(int freq) {
        // Mirrors the constant list; a channel added above must also get a case here.
        return switch (freq) {
            case 2412 -> CHANNEL_1;
            case 2417 -> CHANNEL_2;
            case 2422 -> CHANNEL_3;
            case 2427 -> CHANNEL_4;
            case 2432 -> CHANNEL_5;
            case 2437 -> CHANNEL_6;
            case 2442 -> CHANNEL_7;
            case 2447 -> CHANNEL_8;
            case 2452 -> CHANNEL_9;
            case 2457 -> CHANNEL_10;
            case 2462 -> CHANNEL_11;
            case 2467 -> CHANNEL_12;
            case 2472 -> CHANNEL_13;
            default -> null;
        };
    }
}
