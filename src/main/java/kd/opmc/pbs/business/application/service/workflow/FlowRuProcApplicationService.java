package kd.opmc.pbs.business.application.service.workflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService;

/**
 * 流程实例应用服务: queries for the flow monitor forms and reports, and the change of a task's
 * handler (调整处理人).
 */
public class FlowRuProcApplicationService {
    /** pausetype of a process paused while its task handler is being changed. */
    public static final String PAUSE_TYPE_CHANGE_HANDLER = "changehandler";

    /** The key the report DataSets are built under. */
    private static final String ALGO_KEY = FlowRuProcApplicationService.class.getName();

    /** Columns of report pbs_flowrumonitorreport; the *basedata columns hold ids. */
    private static final RowMeta PROC_REPORT_META = new RowMeta(new Field[] {
        new Field("runodebasedata", DataType.LongType), new Field("rurolebasedata", DataType.LongType),
        new Field("rutaskbasedata", DataType.LongType), new Field("nodename", DataType.StringType),
        new Field("nodestatus", DataType.StringType), new Field("roletype", DataType.StringType),
        new Field("rolestatus", DataType.StringType), new Field("taskhandler", DataType.StringType),
        new Field("taskstatus", DataType.StringType), new Field("cotaskstatus", DataType.StringType),
        new Field("taskcohandler", DataType.StringType), new Field("updatestatustime", DataType.DateType),
        new Field("operation", DataType.StringType)});
    /** Columns of report pbs_crossnodemonitor; the *basedata columns hold ids. */
    private static final RowMeta NODE_REPORT_META = new RowMeta(new Field[] {
        new Field("rurolebasedata", DataType.LongType), new Field("rutaskbasedata", DataType.LongType),
        new Field("roletype", DataType.StringType), new Field("roleweight", DataType.IntegerType),
        new Field("rolestatus", DataType.StringType), new Field("turnoversort", DataType.IntegerType),
        new Field("taskhandler", DataType.StringType), new Field("taskstatus", DataType.StringType),
        new Field("updatestatustime", DataType.DateType), new Field("deproletype", DataType.StringType),
        new Field("deprolestatus", DataType.StringType), new Field("depturnoversort", DataType.IntegerType),
        new Field("deptaskhandler", DataType.StringType), new Field("deptaskstatus", DataType.StringType),
        new Field("indicatorinfo", DataType.StringType)});

    private final FlowRuProcEntityService procService = new FlowRuProcEntityService();
    private final FlowRuNodeEntityService nodeService = new FlowRuNodeEntityService();
    private final FlowRuRoleEntityService roleService = new FlowRuRoleEntityService();
    private final FlowRuTaskEntityService taskService = new FlowRuTaskEntityService();
    private final FlowRuProcDomainService procDomainService = new FlowRuProcDomainService();

    /**
     * Returns the runtime processes with the ids, in id order.
     */
    public DynamicObject[] queryProcByProcIds(List<Long> procIds) {
        if (procIds == null || procIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return procService.query("id,defproc,activity,actevalobj,ismatrixproc",
            new QFilter[] {new QFilter("id", "in", procIds)});
    }

    /**
     * Maps each existing 考核活动 (epa_activity) id to its name.
     */
    public Map<Long, String> queryActivityNameByIds(List<Long> activityIds) {
        Map<Long, String> names = new HashMap<>(16);
        if (activityIds == null || activityIds.isEmpty()) {
            return names;
        }
        DynamicObject[] activities = new HRBaseServiceHelper("epa_activity").query("id,name",
            new QFilter[] {new QFilter("id", "in", activityIds)});
        for (DynamicObject activity : activities) {
            names.put(activity.getLong("id"), activity.getString("name"));
        }
        return names;
    }

    /**
     * Returns the procstatus code of the process, or null when there is no such process.
     */
    public String queryProcStatus(Long procId) {
        DynamicObject proc = procService.loadDynamicObject(procId);
        return proc == null ? null : proc.getString("procstatus");
    }

    /**
     * Returns the runtime nodes of the process in step order.
     */
    public DynamicObject[] queryAllNodeByProcId(Long procId) {
        return procId == null ? new DynamicObject[0] : nodeService.queryNodesByProcId(procId);
    }

    /**
     * Rows of the review report: per node (in step order) one row per role and main task of the
     * role; a role without main task and a node without role give one row each. The co-tasks of a
     * main task are summarised in cotaskstatus (the first co-task that has not expired).
     */
    public DataSet queryFlowRuntimeReportDataSet(Long procRuId) {
        List<Object[]> rows = new ArrayList<>(16);
        DynamicObject[] nodes = queryAllNodeByProcId(procRuId);
        List<Long> nodeIds = Arrays.stream(nodes).map(n -> n.getLong("id")).collect(Collectors.toList());
        Map<Long, List<DynamicObject>> rolesByNode = groupByRef(roleService.queryRolesByNodeIds(nodeIds), "node");
        List<Long> roleIds = rolesByNode.values().stream().flatMap(List::stream)
            .map(r -> r.getLong("id")).collect(Collectors.toList());
        DynamicObject[] tasks = taskService.queryTasksByRoleIds(roleIds);
        Map<Long, List<DynamicObject>> mainTasksByRole = groupByRef(
            Arrays.stream(tasks).filter(t -> !t.getBoolean("iscotask")).toArray(DynamicObject[]::new), "role");
        Map<Long, List<DynamicObject>> coTasksByHost = groupByRef(
            Arrays.stream(tasks).filter(t -> t.getBoolean("iscotask")).toArray(DynamicObject[]::new), "hosttask");
        for (DynamicObject node : nodes) {
            List<DynamicObject> roles = rolesByNode.getOrDefault(node.getLong("id"), Collections.emptyList());
            if (roles.isEmpty()) {
                rows.add(procReportRow(node, null, null, null));
            }
            for (DynamicObject role : roles) {
                List<DynamicObject> roleTasks = mainTasksByRole.getOrDefault(role.getLong("id"), Collections.emptyList());
                if (roleTasks.isEmpty()) {
                    rows.add(procReportRow(node, role, null, null));
                }
                for (DynamicObject task : roleTasks) {
                    String coStatus = coTasksByHost.getOrDefault(task.getLong("id"), Collections.emptyList()).stream()
                        .map(t -> t.getString("taskstatus"))
                        .filter(s -> !FlowRuTaskStatusEnum.EXPIRED.getCode().equals(s))
                        .findFirst().orElse("");
                    rows.add(procReportRow(node, role, task, coStatus));
                }
            }
        }
        return Algo.create(ALGO_KEY).createDataSet(rows, PROC_REPORT_META);
    }

    /**
     * Rows of the cross-node report: one row per role of the node and task of the role (a role
     * without task gives one row), roles in turnover order.
     */
    public DataSet queryFlowRuntimeNodeReportDataSet(Long nodeRuId) {
        List<Object[]> rows = new ArrayList<>(16);
        if (nodeRuId != null) {
            DynamicObject[] roles = roleService.queryRolesByNodeIds(Collections.singletonList(nodeRuId));
            Map<Long, List<DynamicObject>> tasksByRole = groupByRef(taskService.queryTasksByRoleIds(
                Arrays.stream(roles).map(r -> r.getLong("id")).collect(Collectors.toList())), "role");
            for (DynamicObject role : roles) {
                List<DynamicObject> roleTasks = tasksByRole.getOrDefault(role.getLong("id"), Collections.emptyList());
                if (roleTasks.isEmpty()) {
                    rows.add(nodeReportRow(role, null));
                }
                for (DynamicObject task : roleTasks) {
                    rows.add(nodeReportRow(role, task));
                }
            }
        }
        return Algo.create(ALGO_KEY).createDataSet(rows, NODE_REPORT_META);
    }

    /**
     * True when the task exists and is 待处理 or 处理中, the statuses whose handler may change.
     */
    public boolean isAllowedChangeHandler(Long taskId) {
        DynamicObject task = taskService.loadDynamicObject(taskId);
        return task != null && FlowRuTaskStatusEnum.isOpen(task.getString("taskstatus"));
    }

    /**
     * Pauses a running process while a task handler is changed; a process in any other status is
     * left as it is.
     */
    public void pauseProcessForChangeHandler(Long procId) {
        procDomainService.pauseProc(procId, PAUSE_TYPE_CHANGE_HANDLER, "调整处理人");
    }

    /**
     * Makes the user (bos_user) the handler of the task, then resumes the task's process when
     * pauseProcessForChangeHandler paused it.
     *
     * @throws KDBizException when the task or the user does not exist
     */
    public void changeHandler(Long taskId, Long userId) {
        DynamicObject task = taskService.loadDynamicObject(taskId);
        DynamicObject user = new HRBaseServiceHelper("bos_user").loadDynamicObject(userId);
        if (task == null || user == null) {
            throw new KDBizException("任务或处理人不存在: " + taskId + ", " + userId);
        }
        task.set("handler", user);
        task.set("updatestatustime", new Date());
        taskService.saveOne(task);
        procDomainService.resumeProc(idOf(task.getDynamicObject("proc")), PAUSE_TYPE_CHANGE_HANDLER);
    }

    private static Object[] procReportRow(DynamicObject node, DynamicObject role, DynamicObject task, String coStatus) {
        return new Object[] {node.getLong("id"), idOf(role), idOf(task),
            node.getString("name"), node.getString("nodestatus"),
            role == null ? "" : role.getString("name"), role == null ? "" : role.getString("rolestatus"),
            handlerName(task), task == null ? "" : task.getString("taskstatus"), coStatus == null ? "" : coStatus,
            "", task == null ? null : task.get("updatestatustime"), ""};
    }

    private static Object[] nodeReportRow(DynamicObject role, DynamicObject task) {
        return new Object[] {role.getLong("id"), idOf(task), role.getString("name"),
            role.getInt("roleweight"), role.getString("rolestatus"), role.getInt("turnoversort"),
            handlerName(task), task == null ? "" : task.getString("taskstatus"),
            task == null ? null : task.get("updatestatustime"), "", "", null, "", "", ""};
    }

    private static long idOf(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }

    private static String handlerName(DynamicObject task) {
        DynamicObject handler = task == null ? null : task.getDynamicObject("handler");
        return handler == null ? "" : handler.getString("name");
    }

    /** Groups the objects by the id of their reference refKey, keeping their order. */
    private static Map<Long, List<DynamicObject>> groupByRef(DynamicObject[] objs, String refKey) {
        Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        for (DynamicObject obj : objs) {
            DynamicObject ref = obj.getDynamicObject(refKey);
            if (ref != null) {
                map.computeIfAbsent(ref.getLong("id"), k -> new ArrayList<>(4)).add(obj);
            }
        }
        return map;
    }
}
