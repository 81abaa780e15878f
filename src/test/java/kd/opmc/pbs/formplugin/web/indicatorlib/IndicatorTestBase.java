/*
 * Builds the shared data for the indicator tests before each one: two admin orgs, seven area
 * fields, and a login as user 1 of O1. Helpers store libraries and read grid numbers and primary
 * keys. af keeps the area-field ids in FIELDS order, so af.get(i) is the field named FIELDS[i].
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;
import kd.bos.standin.StandinFormView;
import kd.opmc.pbs.PbsTestBase;

/** Data of the indicator jobs: two orgs, the area fields and libraries using them; user 1 of O1. */
abstract class IndicatorTestBase extends PbsTestBase {
    /**
     * The order here is also each area field's stored index. The first five are defaults and the
     * first two are required.
     */
    static final String[] FIELDS = {"indctrname", "indctrnumber", "indctrtype", "evaltype", "indctrdesc", "unit",
        "qualitytarget"};
    long o1;
    long o2;
    List<Long> af = new ArrayList<>();

    @BeforeEach
    void data() {
        o1 = org("O1");
        o2 = org("O2");
        String[] names = {"指标名称", "指标编码", "指标分类", "定性/定量", "指标描述", "单位", "目标值"};
        String[] types = {"Text", "Text", "Basedata", "Combo", "TextAreaProp", "Text", "Text"};
        for (int i = 0; i < FIELDS.length; i++) {
            // Each field stores its position as index. isdefault is true for positions 0 to 4 and
            // ismustinput for 0 to 1, and every field refers to pbs_indicatortype.
            af.add(store("pbs_areafield", "number", FIELDS[i], "name", names[i], "proptype", types[i], "max", 50,
                "isdefault", i < 5, "ismustinput", i < 2, "index", i, "refkey", "pbs_indicatortype").getLong("id"));
        }
        // Logging in after the data is stored makes o1 the org that new forms default to.
        login(1, o1);
    }

    static long org(String name) {
        return store("bos_adminorg", "number", name, "name", name).getLong("id");
    }

    /** A library of the admin org whose field rows are all area fields; the named ones required. */
    long lib(String name, long org, String... must) {
        DynamicObject lib = DataStore.newObject("pbs_indicatorlib");
        lib.set("number", name);
        lib.set("name", name);
        lib.set("adminorgbo", org);
        // One row per area field. A row is required only if its name was passed in must, so with
        // no names passed no row is required.
        for (int i = 0; i < FIELDS.length; i++) {
            DynamicObject row = lib.getDynamicObjectCollection("entryentity").addNew();
            row.set("areafield", DataStore.load("pbs_areafield", af.get(i)));
            row.set("fieldcustname", FIELDS[i]);
            row.set("ismustinput", List.of(must).contains(FIELDS[i]));
        }
        return (Long) DataStore.save(lib);
    }

    static List<Object> numbers(StandinFormView v) {
        // Reads areafield.number of each grid row in display order.
        return v.getModel().getEntryEntity("entryentity").stream().map(r -> (Object) r.getString("areafield.number"))
            .toList();
    }

    static List<Object> ids(List<DynamicObject> objs) {
        return objs.stream().map(DynamicObject::getPkValue).toList();
    }
}
