package com.ralvelor.uwb;

/** The UWB system service's interface under the name the program asks "uwb" for (its binder descriptor). */
public interface IUwbAdapter extends uwb3.UwbAdapter {
}
