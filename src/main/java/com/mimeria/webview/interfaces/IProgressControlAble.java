/*
 * Declares two no-argument operations, show and hide, for implementers to provide.
 */
package com.mimeria.webview.interfaces;

public interface IProgressControlAble {
    void show();
    void hide();
}
