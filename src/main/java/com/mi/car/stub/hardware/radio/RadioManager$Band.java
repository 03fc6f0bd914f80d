/*
 * Empty annotation with SOURCE retention, so compiled classes do not keep it.
 */
package com.mi.car.stub.hardware.radio;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RadioManager$Band {
}
