/*
 * View contract with one call, showEmails, for the screen that lists emails.
 */
package com.nortavo.platform.viewinterface.Float;

public interface EmailView {
    void showEmails();
}
