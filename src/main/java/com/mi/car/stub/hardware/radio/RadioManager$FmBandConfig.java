/*
 * Subclass of BandConfig that adds nothing and inherits its throwing methods.
 */
package com.mi.car.stub.hardware.radio;

public class RadioManager$FmBandConfig extends RadioManager$BandConfig {
}
