/*
 * Callback set on Platform that the dialog's close button triggers.
 */
package com.telmeno.notifier;

public interface ExitNotifier {
    void onSuccess();
}
