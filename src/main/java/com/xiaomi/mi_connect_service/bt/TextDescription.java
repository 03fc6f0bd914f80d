package com.xiaomi.mi_connect_service.bt;

/** A Description collecting text; append adds a value's text. */
public class TextDescription implements Description {
    public final StringBuilder text = new StringBuilder();

    public TextDescription append(Object value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
