/*
 * Seeds host data through save (a user, an admin org and four default area fields), then points
 * the request context at that user and org before opening the pbs_indicatorlib form. The form is
 * then driven as a user would drive it: values typed into number, name and adminorgbo, an org row
 * added and picked, and a save. Last, the form's two entry grids and its notifications are
 * printed, followed by every library read back from DataStore.
 */
package example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormRuntime;
import kd.bos.standin.StandinFormView;

/**
 * The example: plays the host's part for one indicator library. It fills a little host data (a
 * user, an org, the default area fields), opens the pbs_indicatorlib form through the stand-in,
 * adds an org row, saves, and prints what the form shows and what was stored.
 */
public class IndicatorLibExample {

    public static void main(String[] args) {
        DynamicObject user = save("bos_user", "number", "zhangsan", "name", "张三");
        DynamicObject org = save("bos_adminorg", "number", "HQ", "name", "总部");
        String[][] areaFields = {{"indctrname", "指标名称", "MuliLangText"}, {"indctrnumber", "指标编码", "Text"},
            {"indctrtype", "指标类型", "Basedata"}, {"evaltype", "评价方式", "Combo"}};
        for (int i = 0; i < areaFields.length; i++) {
            // Each areaFields row gives number, name and proptype; index is i + 1, so the four
            // fields get 1 to 4 in array order.
            save("pbs_areafield", "number", areaFields[i][0], "name", areaFields[i][1], "proptype", areaFields[i][2],
                "ismustinput", true, "isdefault", true, "index", i + 1);
        }
        // The ids come from the reloaded objects, so they are the ones DataStore assigned when
        // saving.
        RequestContext.get().setCurrUserId(user.getLong("id"));
        RequestContext.get().setOrgId(org.getLong("id"));

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pbs_indicatorlib");
        StandinFormView view = FormRuntime.open(parameter);
        view.setValueByUser("number", "LIB-001");
        view.setValueByUser("name", "通用指标库");
        view.setValueByUser("adminorgbo", org.getLong("id"));
        view.clickToolbarItem("tblneworgentry");
        view.pick(org.getLong("id"));
        view.clickToolbarItem("bar_save");

        System.out.println("Form shows:");
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            System.out.println("  field row: " + row.getString("areafield.number") + " " + row.getString("areafield.name")
                + " mustinput=" + row.getBoolean("ismustinput"));
        }
        for (DynamicObject row : view.getModel().getEntryEntity("orgentryentity")) {
            System.out.println("  org row: " + row.getString("orgbasedata.name") + " iscontainlower=" + row.getBoolean("iscontainlower"));
        }
        System.out.println("  notifications: " + view.getAllNotifications());
        System.out.println("Stored:");
        for (DynamicObject lib : DataStore.query("pbs_indicatorlib")) {
            System.out.println("  library " + lib.getLong("id") + " " + lib.getString("number") + " " + lib.getString("name")
                + " status=" + lib.getString("status") + " createorg=" + lib.getString("createorg.name")
                + " fields=" + lib.getDynamicObjectCollection("entryentity").size()
                + " orgs=" + lib.getDynamicObjectCollection("orgentryentity").size());
        }
    }

    /**
     * keyValues alternates property name and value, e.g. "number", "HQ", "name", "总部" sets two
     * properties; an odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1]. The
     * object is reloaded by the key save returns, so the caller gets it as loaded from the store,
     * id included.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = DataStore.newObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return DataStore.load(entity, DataStore.save(obj));
    }
}
