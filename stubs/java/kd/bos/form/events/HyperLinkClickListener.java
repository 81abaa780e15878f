// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): listener of hyperlink clicks on a grid.
package kd.bos.form.events;

/**
 * Receives hyperlink clicks of the grid it was added to.
 */
public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
