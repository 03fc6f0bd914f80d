package ui;

import miuix.appcompat.app.n_2;

/**
 * Holds one dialog reference. The field stays null until it is assigned.
 */
public final class DialogHolder {
    public n_2 dialog;
}
