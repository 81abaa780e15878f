/*
 * After the retry operation on selected consumption log rows, loads the tasks those logs point to
 * and resubmits only tasks still waiting or processing. It sends messages for the follow-up tasks
 * collected during that run. Finally it bumps each log's retry count and sets its consumption
 * status from the per-task result. A log whose task was not resubmitted has no result and is
 * marked failed.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskProcLogEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.domain.workflow.service.FlowRuProcDomainService;
import kd.opmc.pbs.common.utils.OpmcLogUtils;

/**
 * 实时消息队列消费记录列表插件
 */
public final class FlowrutaskProcLogListPlugin extends HRDataBaseList {
    // 重试操作
    private static final String OP_RETRY = "retry";

    @Override
    public void afterBindData(final EventObject eventObject) {
        super.afterBindData(eventObject);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if (OP_RETRY.equals(opKey)) {
            // 1.获取勾选的行数据
            Object[] ids = this.getSelectedRows().getPrimaryKeyValues();
            FlowRuTaskProcLogEntityService flowRuTaskProcLogEntityService = new FlowRuTaskProcLogEntityService();
            // 2.重跑校验
            DynamicObject[] ruTaskProcLogDyns = flowRuTaskProcLogEntityService.loadDynamicObjectArray(ids);

            // One task id is taken per log, so logs sharing a task yield repeated ids.
            List<Long> taskIdList = Arrays.stream(ruTaskProcLogDyns).map(rt -> rt.getLong("flowrutask"))
                .collect(Collectors.toList());
            FlowRuTaskEntityService flowRuTaskEntityService = new FlowRuTaskEntityService();
            DynamicObject[] tasks = flowRuTaskEntityService.queryTaskByPks(taskIdList);
            // 判断当前任务下任务状态校验，待处理和处理中的任务可以重跑；待处理和处理中的任务实例Id
            List<Long> retryTaskIdList = Arrays.stream(tasks).filter(
                ts -> ts.getString("taskstatus").equals(FlowRuTaskStatusEnum.WAITING.getCode())
                    || ts.getString("taskstatus").equals(FlowRuTaskStatusEnum.PROCESSING.getCode()))
                .map(rt -> rt.getLong("id")).collect(Collectors.toList());
            FlowRuProcDomainService flowRuProcDomainService = new FlowRuProcDomainService();
            // Starts empty; dealSubmitTask fills it with the tasks that need a message.
            List<DynamicObject> runNextTaskAll = new ArrayList<>(10);
            // 消费队列任务接口
            Map<Long, Boolean> resultMap =
                flowRuProcDomainService.dealSubmitTask(retryTaskIdList, Boolean.FALSE, runNextTaskAll);
            // 2.1.发送消息
            if (!CollectionUtils.isEmpty(runNextTaskAll)) {
                // 1.1发送任务消息，主线程发送任务消息
                long startProcessMsg = System.currentTimeMillis();
                // The send is timed, and the duration and task count are logged.
                flowRuProcDomainService.submitTaskMessage(runNextTaskAll);
                long endProcessMsg = System.currentTimeMillis();
                OpmcLogUtils.info("FlowrutaskProcLogListPlugin.afterDoOperation",
                    MessageFormat.format("send msg takes time :{0},send msg task count :{1}",
                        endProcessMsg - startProcessMsg, runNextTaskAll.size()));
            }
            // 3.1按重跑结果更改消费记录状态。20：消费成功，30：消费失败
            // 3.2重跑次数增加
            for (DynamicObject ruTaskProLog : ruTaskProcLogDyns) {
                // A task with no entry in the result map counts as false. For example, a log whose
                // task was filtered out for its status ends with status "30", yet its retry count
                // still rises by one.
                boolean dealStatus = null != resultMap.get(ruTaskProLog.getLong("flowrutask"))
                    ? resultMap.get(ruTaskProLog.getLong("flowrutask")) : Boolean.FALSE;
                ruTaskProLog.set("retrycount", ruTaskProLog.getInt("retrycount") + 1);
                ruTaskProLog.set("consumestatus", dealStatus ? "20" : "30");
            }
            // All loaded logs are saved in one call after every count and status has been set.
            flowRuTaskProcLogEntityService.save(ruTaskProcLogDyns);
        }
    }

}
