package kd.opmc.pbs.business.domain.workflow.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.opmc.pbs.business.domain.msg.service.MsgLogDomainService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuRoleEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.common.utils.OpmcLogUtils;

/**
 * 流程实例领域服务: submits runtime tasks and moves the process on to its next node.
 * <p>
 * A role is finished when all its tasks (expired ones aside) are submitted; a node when all its
 * tasks are. The next node (by index) then starts: it and its roles go 进行中 and its 未开始 tasks
 * 待处理, and it becomes the process's current node. With no next node the process is 已完成.
 * It also pauses and resumes processes.
 */
public class FlowRuProcDomainService {

    private final FlowRuTaskEntityService taskService = new FlowRuTaskEntityService();
    private final FlowRuNodeEntityService nodeService = new FlowRuNodeEntityService();
    private final FlowRuRoleEntityService roleService = new FlowRuRoleEntityService();
    private final FlowRuProcEntityService procService = new FlowRuProcEntityService();

    /**
     * Submits the tasks. Only 待处理 and 处理中 tasks can be submitted; any other or unknown task
     * gives false in the result. The tasks started on the following nodes are added to
     * runNextTaskAll. With sendMsg TRUE their messages are sent at once; otherwise the caller
     * sends them (submitTaskMessage).
     *
     * @return task id to whether it was submitted
     */
    public Map<Long, Boolean> dealSubmitTask(List<Long> taskIds, Boolean sendMsg, List<DynamicObject> runNextTaskAll) {
        Map<Long, Boolean> result = new LinkedHashMap<>(16);
        List<DynamicObject> started = new ArrayList<>(10);
        for (Long taskId : taskIds) {
            boolean submitted = submitTask(taskId, started);
            // A repeated id keeps its first success.
            result.merge(taskId, submitted, Boolean::logicalOr);
        }
        runNextTaskAll.addAll(started);
        if (Boolean.TRUE.equals(sendMsg) && !started.isEmpty()) {
            submitTaskMessage(started);
        }
        return result;
    }

    /**
     * Hands one message per task to the task's handler to the host's message center, logged in
     * pbs_msglog with the id it gives, naming the task's process and node. Tasks without a handler
     * are skipped.
     */
    public void submitTaskMessage(List<DynamicObject> tasks) {
        MsgLogDomainService msgLogDomainService = new MsgLogDomainService();
        Map<Long, String> procNames = queryProcNames(tasks);
        for (DynamicObject task : tasks) {
            DynamicObject handler = task.getDynamicObject("handler");
            if (handler == null) {
                OpmcLogUtils.info("FlowRuProcDomainService.submitTaskMessage", "task without handler: " + task.getLong("id"));
                continue;
            }
            DynamicObject node = task.getDynamicObject("node");
            String procName = procNames.getOrDefault(refId(task, "proc"), "");
            String nodeName = node == null ? "" : node.getString("name");
            String title = ResManager.loadKDString("您有一条待处理的流程任务：{0}", "FlowRuProcDomainService_0",
                "opmc-pbs-business", procName);
            String content = ResManager.loadKDString("流程“{0}”已流转到节点“{1}”，请及时处理您的任务。",
                "FlowRuProcDomainService_1", "opmc-pbs-business", procName, nodeName);
            msgLogDomainService.sendTaskMsg(title, content, handler);
        }
    }

    /**
     * Names the processes of the tasks as the monitor list and detail show them: the evaluated
     * object's name followed by the name of the first scheme listing the process's flow definition
     * (the definition's own name when no scheme lists it).
     */
    private Map<Long, String> queryProcNames(List<DynamicObject> tasks) {
        List<Long> procIds = tasks.stream().map(t -> refId(t, "proc")).distinct().collect(Collectors.toList());
        DynamicObject[] procs = procService.query("id,actevalobj,defproc",
            new QFilter[] {new QFilter("id", "in", procIds)});
        IEPAActevalobjService actEvalObjService = new EPAActevalobjServiceImpl();
        Map<Long, Map<String, String>> objInfo = actEvalObjService.queryActEvalObjPerffilePersonInfo(
            Arrays.stream(procs).map(proc -> proc.getLong("actevalobj")).distinct().collect(Collectors.toList()));
        WorkFlowEntityService workFlowService = new WorkFlowEntityService();
        Map<Long, String> names = new HashMap<>(procs.length);
        for (DynamicObject proc : procs) {
            Map<String, String> info = objInfo.get(proc.getLong("actevalobj"));
            DynamicObject defProc = proc.getDynamicObject("defproc");
            DynamicObject[] workflows = defProc == null ? new DynamicObject[0]
                : workFlowService.getWorkFlowsByDefProcId(Collections.singleton(defProc.getLong("id")));
            String schemeName = workflows.length != 0 ? workflows[0].getString("name")
                : defProc == null ? "" : defProc.getString("name");
            names.put(proc.getLong("id"), (info == null ? "" : info.get("name")) + schemeName);
        }
        return names;
    }

    /**
     * Pauses the process when it is running, recording why (pausetype, describe); a missing
     * process or one in another status is left as it is.
     */
    public void pauseProc(Object procId, String pauseType, String describe) {
        DynamicObject proc = procService.loadDynamicObject(procId);
        if (proc != null && FlowRuProcStatusEnum.RUNNING.getCode().equals(proc.getString("procstatus"))) {
            setProcStatus(proc, FlowRuProcStatusEnum.PAUSED, pauseType, describe);
        }
    }

    /**
     * Resumes the process when it is paused, with pauseType when that is not null, and clears
     * why it was paused; otherwise it is left as it is.
     */
    public void resumeProc(Object procId, String pauseType) {
        DynamicObject proc = procService.loadDynamicObject(procId);
        if (proc != null && FlowRuProcStatusEnum.PAUSED.getCode().equals(proc.getString("procstatus"))
            && (pauseType == null || pauseType.equals(proc.getString("pausetype")))) {
            setProcStatus(proc, FlowRuProcStatusEnum.RUNNING, "", "");
        }
    }

    private void setProcStatus(DynamicObject proc, FlowRuProcStatusEnum status, String pauseType, String describe) {
        proc.set("procstatus", status.getCode());
        proc.set("pausetype", pauseType);
        proc.set("describe", describe);
        procService.saveOne(proc);
    }

    private boolean submitTask(long taskId, List<DynamicObject> started) {
        DynamicObject task = taskService.loadDynamicObject(taskId);
        if (task == null || !FlowRuTaskStatusEnum.isOpen(task.getString("taskstatus"))) {
            return false;
        }
        task.set("taskstatus", FlowRuTaskStatusEnum.SUBMITTED.getCode());
        task.set("updatestatustime", new Date());
        taskService.saveOne(task);

        long nodeId = refId(task, "node");
        DynamicObject[] nodeTasks = taskService.query("id,role,taskstatus",
            new QFilter[] {new QFilter("node.id", "=", nodeId)});
        long roleId = refId(task, "role");
        if (roleId != 0L) {
            DynamicObject[] roleTasks = Arrays.stream(nodeTasks)
                .filter(t -> refId(t, "role") == roleId).toArray(DynamicObject[]::new);
            if (allSubmitted(roleTasks)) {
                setRoleStatus(roleService.query("id,rolestatus", new QFilter[] {new QFilter("id", "=", roleId)}),
                    FlowRuRoleStatusEnum.FINISHED);
            }
        }
        if (nodeId != 0L && allSubmitted(nodeTasks)) {
            finishNodeAndStartNext(nodeId, started);
        }
        return true;
    }

    private void finishNodeAndStartNext(long nodeId, List<DynamicObject> started) {
        DynamicObject node = nodeService.loadDynamicObject(nodeId);
        if (node == null) {
            return;
        }
        node.set("nodestatus", FlowRuNodeStatusEnum.FINISHED.getCode());
        nodeService.saveOne(node);
        setRoleStatus(roleService.queryRolesByNodeIds(List.of(nodeId)), FlowRuRoleStatusEnum.FINISHED);

        long procId = refId(node, "proc");
        DynamicObject[] nodes = nodeService.queryNodesByProcId(procId);
        int pos = 0;
        while (pos < nodes.length && nodes[pos].getLong("id") != nodeId) {
            pos++;
        }
        DynamicObject next = null;
        for (int i = pos + 1; i < nodes.length && next == null; i++) {
            // A following node without tasks has nothing to wait for and is finished on the way.
            if (startNode(nodes[i], started)) {
                next = nodes[i];
            }
        }
        DynamicObject proc = procService.loadDynamicObject(procId);
        if (proc == null) {
            return;
        }
        if (next != null) {
            proc.set("currentnode", next);
        } else {
            proc.set("procstatus", FlowRuProcStatusEnum.FINISHED.getCode());
        }
        procService.saveOne(proc);
    }

    /**
     * Starts the node; returns false (and finishes it) when it has no task to do.
     */
    private boolean startNode(DynamicObject node, List<DynamicObject> started) {
        long nodeId = node.getLong("id");
        DynamicObject[] tasks = taskService.query("id,proc,node,role,handler,taskstatus",
            new QFilter[] {new QFilter("node.id", "=", nodeId)});
        List<DynamicObject> toStart = new ArrayList<>(tasks.length);
        boolean hasWork = false;
        for (DynamicObject task : tasks) {
            String status = task.getString("taskstatus");
            if (FlowRuTaskStatusEnum.NOTSTARTED.getCode().equals(status)) {
                task.set("taskstatus", FlowRuTaskStatusEnum.WAITING.getCode());
                task.set("updatestatustime", new Date());
                toStart.add(task);
            }
            hasWork |= FlowRuTaskStatusEnum.isOpen(task.getString("taskstatus"));
        }
        FlowRuNodeStatusEnum nodeStatus = hasWork ? FlowRuNodeStatusEnum.PROCESSING : FlowRuNodeStatusEnum.FINISHED;
        node.set("nodestatus", nodeStatus.getCode());
        nodeService.saveOne(node);
        setRoleStatus(roleService.queryRolesByNodeIds(List.of(nodeId)),
            hasWork ? FlowRuRoleStatusEnum.PROCESSING : FlowRuRoleStatusEnum.FINISHED);
        if (!toStart.isEmpty()) {
            taskService.save(toStart.toArray(new DynamicObject[0]));
            started.addAll(toStart);
        }
        return hasWork;
    }

    private void setRoleStatus(DynamicObject[] roles, FlowRuRoleStatusEnum status) {
        List<DynamicObject> changed = new ArrayList<>(roles.length);
        for (DynamicObject role : roles) {
            if (!status.getCode().equals(role.getString("rolestatus"))) {
                role.set("rolestatus", status.getCode());
                changed.add(role);
            }
        }
        if (!changed.isEmpty()) {
            roleService.save(changed.toArray(new DynamicObject[0]));
        }
    }

    /** True when every task that has not expired is submitted. */
    private static boolean allSubmitted(DynamicObject[] tasks) {
        return Arrays.stream(tasks).map(t -> t.getString("taskstatus"))
            .filter(s -> !FlowRuTaskStatusEnum.EXPIRED.getCode().equals(s))
            .allMatch(FlowRuTaskStatusEnum.SUBMITTED.getCode()::equals);
    }

    /** Id of the referenced object, 0 when the reference is empty. */
    private static long refId(DynamicObject obj, String key) {
        DynamicObject ref = obj.getDynamicObject(key);
        return ref == null ? 0L : ref.getLong("id");
    }
}
