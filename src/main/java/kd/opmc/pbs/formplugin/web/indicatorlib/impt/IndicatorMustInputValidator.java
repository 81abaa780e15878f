/*
 * Runs after the built-in validators and checks each bill's pbs_indicator data. A row log is
 * written for every field the indicator library marks as required whose value is blank. The
 * required fields are loaded once per validate call from the library entries, as a map from field
 * number to display name. A failure while loading leaves the map empty, which skips the check. A
 * failure on a single bill is logged as a row error, and the loop goes on to the next bill.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hies.common.dto.WriteRowLogParam;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorLibEntityService;

import org.apache.commons.lang3.StringUtils;

/**
 * 【指标实体数据导入】自定义必填校验
 */
public class IndicatorMustInputValidator extends AbstractValidateHandler {
    private static final Log LOG = LogFactory.getLog(IndicatorMustInputValidator.class);
    /**
     * The library id is kept as text and parsed each time validate builds the field map.
     */
    private String indicatorLibId;

    public IndicatorMustInputValidator(String indicatorLibId){
        this.indicatorLibId = indicatorLibId;
    }
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // AFTER places this handler behind the built-in validators in the run order.
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        if (HRCollUtil.isEmpty(billDataList)) {
            return;
        }

        // 获取必填字段配置信息
        Map<String, String> mustInputFieldMap = getMustInputFieldMap();
        // The map is also empty when the library has no entries or the lookup failed.
        if(mustInputFieldMap.isEmpty()){
            // 必填字段不存在，不需要进行必填校验
            return;
        }

        for (ImportBillData billData : billDataList) {
            try {
                // 执行必填字段校验
                billData.getData().forEach((k,v)->{
                    // 指标实体必填校验
                    if(!"pbs_indicator".equals(k)){
                        return;
                    }

                    JSONObject entityData = (JSONObject) v;
                    for(Map.Entry<String,String> entry:mustInputFieldMap.entrySet()){
                        String fieldNumber = entry.getKey();
                        String fieldValue = entityData.getString(fieldNumber);
                        String colName = mustInputFieldMap.get(fieldNumber);
                        // Blank covers a missing key, an empty value and a whitespace-only value.
                        // Each blank field gets its own log entry, so a bill with two blank
                        // required fields logs two messages, both covering its start-to-end rows.
                        if(StringUtils.isBlank(fieldValue)){
                            WriteRowLogParam param = new WriteRowLogParam(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), billData.getStartIndex(),
                                    0, ResManager.loadKDString("%s：请填写必填项。", "IndicatorMustInputValidator_0", "opmc-pbs-formplugin", colName));
                            importLog.writeRowLog(param);
                        }
                    }
                });
            } catch (Throwable e) {
                LOG.error("自定义必填校验异常", e);
                WriteRowLogParam param = new WriteRowLogParam(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), billData.getStartIndex(),
                        0, ResManager.loadKDString("自定义必填校验发生异常，请联系管理员。","IndicatorMustInputValidator_1","opmc-pbs-formplugin"));
                importLog.writeRowLog(param);
            }
        }
    }

    // 必填字段map {字段编码:字段名称}
    private Map<String,String> getMustInputFieldMap(){
        Map<String,String> mustInputFieldMap = new HashMap<>(16);
        try {
            // A non-numeric id throws here and is caught below, which returns the empty map.
            Long libId  = Long.valueOf(this.indicatorLibId);
            DynamicObjectCollection entryColl = new IndicatorLibEntityService().getIndicatorLibEntryColl(libId);
            if(entryColl == null){
                return mustInputFieldMap;
            }
            for(DynamicObject entry:entryColl){
                boolean isMustInput = entry.getBoolean("ismustinput");
                if(isMustInput){
                    String fieldNumber = entry.getString("areafield.number");
                    // status is never checked, even when the library marks it as required.
                    if("status".equals(fieldNumber)){
                        // 过滤状态字段
                        continue;
                    }
                    String fieldCustName = entry.getString("areafield.name");
                    if(StringUtils.isNotBlank(fieldNumber)){
                        // The display name falls back to the field number. For example, number
                        // code with a blank name gives the label code in the message. Entries with
                        // a blank number are dropped. With duplicate numbers the last put wins,
                        // unlike the header map in the import plugin, which keeps the first.
                        mustInputFieldMap.put(fieldNumber,StringUtils.isNotBlank(fieldCustName)?fieldCustName:fieldNumber);
                    }
                }
            }
        }catch (Exception e){
            LOG.error("获取指标库必填字段配置异常, indicatorLibId="+this.indicatorLibId,e);
        }

        return mustInputFieldMap;
    }
}
