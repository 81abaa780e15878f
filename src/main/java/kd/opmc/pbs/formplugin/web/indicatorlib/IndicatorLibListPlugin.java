/*
 * Adds a view-indicators action to the indicator library list. After the viewindicator operation
 * succeeds, the selected library is checked against the modify mutex of pbs_indicatorlib. If
 * nobody holds that lock, a pbs_indicator list opens in a new main tab, filtered to that library.
 * The opened list receives the library id and main org as custom params, and its tree is limited
 * to the indicator types already used by that library's indicators. checkMutex shows an error
 * naming the lock holder when one exists, and it always closes the DataMutex it opened.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 指标库列表插件
 *
 */
public final class IndicatorLibListPlugin extends HRDataBaseList {
    /**
     * Used only to log failures when closing the DataMutex.
     */
    private static final Log LOGGER = LogFactory.getLog(IndicatorLibListPlugin.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        // Runs only when an operation result is present and successful, so a failed or cancelled
        // viewindicator opens no page.
        if ("viewindicator".equals(operateKey)
                && (args.getOperationResult() != null && args.getOperationResult().isSuccess())) {
            // 查看指标的处理逻辑
            this.showIndicatorList();
        }

    }

    private void showIndicatorList() {
        // 先校验当前列表选中的数据是否被人锁定
        if (this.checkMutex()) {
            // 从当前视图中获取指标库 主键
            ListSelectedRow selectedRow = ((IListView) this.getView()).getCurrentSelectedRowInfo();
            // The cast requires the list's primary key to be a Long.
            Long indicatorLibId = (Long) selectedRow.getPrimaryKeyValue();

            // 构建列表参数
            ListShowParameter listShowParameter = new ListShowParameter();
            // indicatorLibId is read back by IndicatorListPlugin for its lock check on name clicks
            // and its existence check on the new operation.
            listShowParameter.setBillFormId("pbs_indicator");
            // 自定义参数
            listShowParameter.setCustomParam("indicatorLibId", indicatorLibId);
            listShowParameter.setCustomParam("createOrg", selectedRow.getMainOrgId());

            // 列表的过滤条件
            listShowParameter.getListFilterParameter().setFilter(new QFilter("indicatorlib", "=", indicatorLibId));

            // 构建标题
            // 指标库名称
            BillList billList = this.getControl("billlistap");
            // The caption uses the library name from the billlistap control's current row, so a
            // library named Sales gives the caption "Sales-指标" via the %s placeholder.
            ListSelectedRow currentRow = billList.getCurrentSelectedRowInfo();
            String indicatorLibName = currentRow.getName();

            String caption = String.format(
                    ResManager.loadKDString("%s-指标", "IndicatorLibListPlugin_0", "opmc-pbs-formplugin"), indicatorLibName);

            // 构建 PageId
            listShowParameter.setPageId(getView().getPageId() + getView().getFormShowParameter().getAppId()
                    + this.getFocusRowPkId());

            // 添加多页签的进入打开方式
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listShowParameter.setCaption(caption);

            // 基础服务包装类
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("pbs_indicator");
            // Loads the indctrtype field of every indicator in this library, which is used to
            // limit the tree of the opened list.
            DynamicObject[] indctrtypes =
                    hrBaseServiceHelper.load("indctrtype", new QFilter[] {new QFilter("indicatorlib", "=", indicatorLibId)});
            // Collecting into a set collapses duplicates, so five indicators spread over two types
            // give two ids.
            Set<Long> indctrtypeIds = Arrays.stream(indctrtypes)
                    .map(x -> x.getLong("indctrtype.id"))
                    .collect(Collectors.toSet());

            // Added to the tree filter, not the list filter, so the left tree shows only types
            // that this library's indicators use.
            QFilter filter = new QFilter("id", "in", indctrtypeIds);
            listShowParameter.getTreeFilterParameter()
                    .getQFilters()
                    .add(filter);
            // 显示指标列表
            this.getView().showForm(listShowParameter);

        }

    }

    /**
     * 校验当前选择数据是否被人锁定
     */
    public boolean checkMutex() {
        // Re-reads the current selected row on its own, so it can be called independently of
        // showIndicatorList.
        ListSelectedRow selectedRow = ((IListView) this.getView()).getCurrentSelectedRowInfo();
        Long indicatorLibId = (Long) selectedRow.getPrimaryKeyValue();
        StringBuilder errMsg = new StringBuilder();
        DataMutex dataMutex = DataMutex.create();
        try {
            // 获取锁定信息
            Map<String, String> map = dataMutex.getLockInfo(String.valueOf(indicatorLibId),
                    MutexHelper.getMutexGroupId("pbs_indicatorlib", "modify"), "pbs_indicatorlib");
            // Null lock info means nobody holds the modify lock, so the check passes; the finally
            // block still closes the mutex.
            if (map == null) {
                return true;
            }
            MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
            // The lock holder is looked up through the cached bos_user data, using the userid
            // entry from the lock info.
            long userId = Long.parseLong(map.get("userid"));
            Map<Object, DynamicObject> cacheUserObjs =
                    BusinessDataReader.loadFromCache(new Object[] {userId}, dt);
            DynamicObject userObj = cacheUserObjs.get(userId);
            // If the user is found, the message names them; otherwise a generic message without a
            // name is shown.
            if (userObj != null) {
                errMsg.append(ResManager.loadKDString("%1$s正在PC端编辑该记录，请稍后再试或联系系统管理员。",
                        "IndicatorLibListPlugin_1", "opmc-pbs-formplugin", userObj.getString("name")));
            } else {
                errMsg.append(ResManager.loadKDString("正在PC端编辑该记录，请稍后再试或联系系统管理员。", "IndicatorLibListPlugin_2",
                        "opmc-pbs-formplugin"));
            }
            this.getView().showErrorNotification(errMsg.toString());
            // Returning false stops showIndicatorList, so no list page opens.
            return false;
        } finally {
            try {
                // Close failures are only logged, so they never replace the method's return value.
                dataMutex.close();
            } catch (IOException e) {
                LOGGER.error(e);
            }
        }
    }
}
