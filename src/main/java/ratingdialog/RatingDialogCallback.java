/*
 * Notified after the Later button has dismissed the dialog and reset its count.
 */
package ratingdialog;

public interface RatingDialogCallback {
    void onRemindLater();
}
