/*
 * Lets a media pager build a page's item and receive position changes.
 */
package app.ui;

public interface MediaPagerSource {

    MediaItem createPage(int position);

    void onPageChanged(int position);
}
