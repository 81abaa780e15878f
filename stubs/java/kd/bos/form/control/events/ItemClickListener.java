// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): listener of toolbar item clicks.
package kd.bos.form.control.events;

/** Listens to toolbar item clicks (the runtime calls the plug-in's callbacks directly). */
public interface ItemClickListener {
    default void beforeItemClick(BeforeItemClickEvent e) {
    }

    default void itemClick(ItemClickEvent e) {
    }
}
