/*
 * Receives the star count on each bar change and again when Submit is pressed.
 */
package ratingdialog;

public interface RatingDialogListener {
    void onRatingSelected(int stars);

    void onRatingSubmitted(int stars);
}
