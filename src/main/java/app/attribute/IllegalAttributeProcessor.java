/*
 * Fallback processor for an attribute id with no handler: process only logs the id as unhandled
 * and does nothing else.
 */
package app.attribute;

import app.ble3.Logger2;

public final class IllegalAttributeProcessor extends AttributeProcessor {

    public final int attrId;

    public IllegalAttributeProcessor(int attrId) {
        this.attrId = attrId;
    }

    @Override
    public void process() {
        Logger2.error("AttributeProcessor", "%s : attr %d was not handled", "ILLEGAL", attrId);
    }
}
