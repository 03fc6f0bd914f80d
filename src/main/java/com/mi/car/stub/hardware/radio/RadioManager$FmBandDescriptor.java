/*
 * Subclass of BandDescriptor that adds nothing and inherits its throwing methods.
 */
package com.mi.car.stub.hardware.radio;

public class RadioManager$FmBandDescriptor extends RadioManager$BandDescriptor {
}
