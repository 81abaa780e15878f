/*
 * Fills this pop-up's result labels and exports its data to Excel, using custom parameters
 * supplied by whoever opened the form. After data binding, each key in LBL_LIST is read as a
 * custom parameter, and the label control with the same key is rebuilt to show that text. When the
 * "exportexcel" operation finishes, the export name, row maps and JSON column headers are read
 * from the parameters. They are turned into an Excel download URL, which is sent to the client as
 * a "download" action.
 */
package kd.opmc.pbs.formplugin.web.batchop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 动态表单服务插件-批量复选弹出页面
 *
 */
public final class BatchOperationTipsPlugin extends HRDynamicFormBasePlugin {
    
    private static final Log logger = LogFactory.getLog(BatchOperationTipsPlugin.class);
    /**
     * Each entry is used both as a label control key on the form and as the custom-parameter key
     * holding that label's text, so the two must match.
     */
    private static final String[] LBL_LIST = {"lbl_allnum","lbl_fitnum","lbl_fit","lbl_nofitnum","lbl_nofit","lbl_final"};
    
    /**
     * 监听按钮操作完事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args){
        super.afterDoOperation(args);
        // Only the "exportexcel" operation is handled here; every other operation key just goes
        // through the base class.
        if (HRStringUtils.equals(args.getOperateKey(), "exportexcel")) {
            exportExcel();
        }
    }
    
    /**
     * 绑定数据完成监听
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //动态更改页面标签
        updatePage();
    }
    
    /**
     * 处理导出Excel
     *
     */
    private void exportExcel() {
        String excelName = (String) getView().getFormShowParameter().getCustomParam("excelname");
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) getView().getFormShowParameter().getCustomParam("exportdatalist");
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        String exportUrl = null;
        try {
            // The header list arrives as JSON text, so the parameter is turned into a string and
            // parsed into a list of HRExportHeadObject.
            headDataList = (List<HRExportHeadObject>) HRJSONUtils.cast(
                    getView().getFormShowParameter().getCustomParam("headdatalist").toString(), List.class,
                    HRExportHeadObject.class);
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException e) {
            logger.error(e);
            // An IOException from parsing or building the file is logged and rethrown as a
            // KDException coded with this class name, so the operation fails and no download is
            // sent.
            throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()));
        }
        // The client only gets a download action when a URL was actually produced; an empty result
        // is silently ignored.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }
    
    /**
     * 根据自定义参数修改文本内容
     */
    private void updatePage(){
        for (String lbl : LBL_LIST) {
            //获取标签参数
            String param = (String) getView().getFormShowParameter().getCustomParam(lbl);
            // A new label is built for each key and swapped into the view's metadata, so its
            // caption becomes the passed parameter text.
            LabelAp labelAp = createLabel(lbl, param);
            getView().updateControlMetadata(lbl, labelAp.createControl());
        }
    }
    
    /**
     * 创建标签
     */
    private LabelAp createLabel(final String key, final String name) {
        final LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        return labelAp;
    }
}
