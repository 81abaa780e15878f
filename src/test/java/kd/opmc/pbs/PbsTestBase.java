package kd.opmc.pbs;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormRuntime;
import kd.bos.standin.HostData;
import kd.bos.standin.StandinFormView;

/**
 * Base of the job tests: a clean host stand-in before each test, and short ways to store records,
 * log in and open forms.
 */
public abstract class PbsTestBase {

    @BeforeEach
    void resetHost() {
        DataStore.reset();
        HostData.reset();
        FormRuntime.reset();
        RequestContext.reset();
    }

    /** Makes the user (stored in bos_user when absent) the current user of the org. */
    protected static void login(long userId, long orgId) {
        if (DataStore.load("bos_user", userId) == null) {
            store("bos_user", "id", userId, "number", "u" + userId, "name", "user" + userId);
        }
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setOrgId(orgId);
    }

    /** Stores a new record of the entity with the given key/value pairs and returns it as stored. */
    protected static DynamicObject store(String entity, Object... keyValues) {
        DynamicObject obj = DataStore.newObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return DataStore.load(entity, DataStore.save(obj));
    }

    /** Opens the form, with the pk when one is given. */
    protected static StandinFormView open(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return FormRuntime.open(parameter);
    }
}
