package connect.dispatch;

import com.ralvelor.uwb.UwbParameterTLV;

import java.util.ArrayList;

public final class StatusGuardInsetsListener {

    public Object items;

    public StatusGuardInsetsListener() {
        items = new ArrayList<>();
    }

    // replaces an equal parameter in place, otherwise appends it
    public void putParameter(UwbParameterTLV tlv) {
        ArrayList parameters = (ArrayList) this.items;
        if (parameters.contains(tlv)) {
            int indexOf = parameters.indexOf(tlv);
            if (indexOf != -1) {
                parameters.set(indexOf, tlv);
            }
        } else {
            parameters.add(tlv);
        }
    }

    public StatusGuardInsetsListener(int i) {}

}
