// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): fired before a list creates its data provider.
package kd.bos.form.events;

import kd.bos.mvc.list.ListDataProvider;

/**
 * A plug-in may set its own provider here; it then replaces the default one.
 */
public class BeforeCreateListDataProviderArgs {
    private ListDataProvider listDataProvider;

    public void setListDataProvider(ListDataProvider listDataProvider) {
        this.listDataProvider = listDataProvider;
    }

    /** The provider a plug-in set, or null. */
    public ListDataProvider getListDataProvider() {
        return listDataProvider;
    }
}
