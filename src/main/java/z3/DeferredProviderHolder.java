package z3;

import i4.Provider;

/** Holds a waiting handler until its provider is set once; NOT_SET marks "not set yet". */
public class DeferredProviderHolder {
    public static final Provider NOT_SET = new Provider() {
    };

    public j1.DeferredHandler handler;
    public Provider provider = NOT_SET;

    public DeferredProviderHolder(j1.DeferredHandler handler) {
        this.handler = handler;
    }
}
