/*
 * Plain data holder for one product: name, model, two int settings, and a nested holder of four
 * string fields.
 */
package com.xiaomi.mi_connect_service.network.model.mijia;

public class MiJiaProduct {
    public String name;
    public String model;
    public int wifi_rssi;
    public int bt_bind_style;
    public NegScreen neg_screen;

    public static class NegScreen {
        public String neg_480;

        public String short_480;
        public String neg_video;

        public String short_video;
    }
}
