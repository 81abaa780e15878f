/*
 * Checks two flow-run rules against records kept in DataStore.
 * FlowRuProcDomainService.dealSubmitTask moves a node, its role and the process on only once every
 * task of the node has been submitted. FlowRuProcApplicationService.changeHandler resumes only a
 * process that its own pause step moved. Each test logs in, links process, node, role and task
 * rows by id, and reloads statuses from the store after each call.
 */
package kd.opmc.pbs.business.domain.workflow.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;
import kd.opmc.pbs.PbsTestBase;
import kd.opmc.pbs.business.application.service.workflow.FlowRuProcApplicationService;

/** The submission and handler-change rules the flow monitoring jobs rest on. */
class FlowRuProcDomainServiceTest extends PbsTestBase {

    /**
     * Primary key of a stored row, used to link node, role and task rows to their parents.
     */
    private static long id(DynamicObject obj) {
        return obj.getLong("id");
    }

    /**
     * Loads the row afresh on each call, so the assertion sees what the last service call saved.
     */
    private static String status(String entity, long pk, String key) {
        return DataStore.load(entity, pk).getString(key);
    }

    @Test
    void nodeWaitsForAllItsTasksAndTheLastNodeFinishesTheProcess() {
        login(1L, 1L);
        long proc = id(store("pbs_flowruproc", "procstatus", "20"));
        long node = id(store("pbs_flowrunode", "proc", proc, "index", 1, "nodestatus", "20"));
        long role = id(store("pbs_flowrurole", "node", node, "rolestatus", "20"));
        long first = id(store("pbs_flowrutask", "proc", proc, "node", node, "role", role, "taskstatus", "20"));
        long second = id(store("pbs_flowrutask", "proc", proc, "node", node, "role", role, "taskstatus", "30"));
        long expired = id(store("pbs_flowrutask", "proc", proc, "node", node, "role", role, "taskstatus", "50"));
        FlowRuProcDomainService service = new FlowRuProcDomainService();
        List<DynamicObject> started = new ArrayList<>();

        // Of the two submitted tasks, first (taskstatus 20) maps to true and expired (taskstatus
        // 50) maps to false. Task second is still outstanding, so node and role keep 20.
        Map<Long, Boolean> result = service.dealSubmitTask(List.of(first, expired), Boolean.FALSE, started);
        assertEquals(Map.of(first, true, expired, false), result);
        assertEquals("20", status("pbs_flowrunode", node, "nodestatus"));
        assertEquals("20", status("pbs_flowrurole", role, "rolestatus"));

        // Submitting second, the node's remaining task, moves node and role to 30. The process,
        // whose only node has index 1, moves to 50. The started list is passed to both calls and
        // gets no entry.
        service.dealSubmitTask(List.of(second), Boolean.FALSE, started);
        assertEquals("30", status("pbs_flowrunode", node, "nodestatus"));
        assertEquals("30", status("pbs_flowrurole", role, "rolestatus"));
        assertEquals("50", status("pbs_flowruproc", proc, "procstatus"));
        assertEquals(0, started.size());
    }

    @Test
    void changeHandlerResumesOnlyTheProcessItPaused() {
        login(1L, 1L);
        long user = id(store("bos_user", "number", "u9", "name", "New"));
        long running = id(store("pbs_flowruproc", "procstatus", "20"));
        long paused = id(store("pbs_flowruproc", "procstatus", "30", "pausetype", "1"));
        long task1 = id(store("pbs_flowrutask", "proc", running, "taskstatus", "20"));
        long task2 = id(store("pbs_flowrutask", "proc", paused, "taskstatus", "20"));
        FlowRuProcApplicationService service = new FlowRuProcApplicationService();

        // Process running goes from 20 to 30. Process paused is already at 30 with pausetype 1 and
        // keeps pausetype 1.
        service.pauseProcessForChangeHandler(running);
        service.pauseProcessForChangeHandler(paused);
        assertEquals("30", status("pbs_flowruproc", running, "procstatus"));
        assertEquals("1", status("pbs_flowruproc", paused, "pausetype"));

        // Changing the handler puts running back to 20 but leaves paused at 30, while task2 still
        // takes the new handler.
        service.changeHandler(task1, user);
        service.changeHandler(task2, user);
        assertEquals("20", status("pbs_flowruproc", running, "procstatus"));
        assertEquals("30", status("pbs_flowruproc", paused, "procstatus"));
        assertEquals(user, DataStore.load("pbs_flowrutask", task2).getLong("handler.id"));
    }
}
