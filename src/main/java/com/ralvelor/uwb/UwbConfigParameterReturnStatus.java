/*
 * Carries a status code with the list of parameter TLVs it refers to. It is parceled as the int
 * status followed by the list, and the creator reads them back in that order.
 */
package com.ralvelor.uwb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UwbConfigParameterReturnStatus implements Parcelable {
  public static final Parcelable.Creator<UwbConfigParameterReturnStatus> CREATOR =
      new Parcelable.Creator<UwbConfigParameterReturnStatus>() {
        @Override
        public UwbConfigParameterReturnStatus createFromParcel(Parcel in) {
          UwbConfigParameterReturnStatus uwbGetConfigValue =
              new UwbConfigParameterReturnStatus();
          uwbGetConfigValue.status = in.readInt();

          // readList adds into an existing list, so a fresh list is created first. As a result,
          // paramList is non-null after unparceling.
          uwbGetConfigValue.paramList = new ArrayList<UwbParameterTLV>();
          // The UwbParameterTLV class loader lets readList rebuild each element from the class
          // name that writeList stored with it.
          in.readList(uwbGetConfigValue.paramList, 
                      UwbParameterTLV.class.getClassLoader());

          return uwbGetConfigValue;
        }

        @Override
        public UwbConfigParameterReturnStatus[] newArray(int size) {
          return new UwbConfigParameterReturnStatus[size];
        }
      };

  public int status;
  public ArrayList<UwbParameterTLV> paramList;

  public UwbConfigParameterReturnStatus() {
  }

  public UwbConfigParameterReturnStatus(int i) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(status);
    dest.writeList(paramList);
  }

  @Override
  public String toString() {
    return "UwbConfigParameterReturnStatus { " + ""
                   + "status=" + status + ", "
                   + "paramList=" + paramList
                   + "}";
  }
}
