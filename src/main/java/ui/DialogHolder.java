/*
 * Mutable holder for a single miuix AlertDialog reference.
 */
package ui;

import miuix.appcompat.app.AlertDialog;

public final class DialogHolder {
    public AlertDialog dialog;
}
