/*
 * Holds the text and callback for one system dialog; the fields are public and read directly by
 * SystemDialog and SystemDialogAdv.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import com.melvovio.kaigaidpoint.extension.SystemDialogListener;

import java.io.Serializable;

/**
 * Serializable so SystemDialog can put it in a Bundle; the listener field is carried along with
 * the text.
 */
public class SystemDialogData implements Serializable {
    public String title = null;
    /**
     * Null means no message line; only the four- and five-argument constructors set it.
     */
    public String message = null;
    public String okButtonText = null;
    /**
     * Null means no cancel button is added; only the five-argument constructor sets it.
     */
    public String cancelButtonText = null;
    public SystemDialogListener listener = null;

    public SystemDialogData(String title, String okButtonText, SystemDialogListener listener) {
        this.title = title;
        this.okButtonText = okButtonText;
        this.listener = listener;
    }

    public SystemDialogData(String title, String message, String okButtonText, SystemDialogListener listener) {
        this.title = title;
        this.message = message;
        this.okButtonText = okButtonText;
        this.listener = listener;
    }

    public SystemDialogData(String title, String message, String okButtonText, String cancelButtonText, SystemDialogListener listener) {
        this.title = title;
        this.message = message;
        this.okButtonText = okButtonText;
        this.cancelButtonText = cancelButtonText;
        this.listener = listener;
    }
}
