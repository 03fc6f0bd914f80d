/*
 * Value key that pairs a sequence number with advertisement data; equals and hashCode both use the
 * two fields, so two keys match only when the sequence numbers are equal and the advData objects
 * are equal.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.bonjour.BonjourMiConnectAdvData;

import java.util.Objects;

public final class AdvDataKey {
    public int sequence;
    public BonjourMiConnectAdvData advData;

    public int hashCode() {
        return Objects.hash(new Object[]{this.sequence, this.advData});
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AdvDataKey)) {
            return false;
        } else {
            AdvDataKey otherKey = (AdvDataKey)other;
            if (this.sequence != otherKey.sequence) {
                return false;
            } else {
                return this.advData.equals(otherKey.advData);
            }
        }
    }
}
