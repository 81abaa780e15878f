/*
 * Builds an indicator edit form whose extra rule fields are generated from the entries of the
 * indicator library that the parent view passes as the custom parameter indicatorLibId. While
 * control metadata loads, each library entry becomes a field and a control in one field-group
 * panel; its type, length, options, required flag and layout come from the entry's area field.
 * beforeBindData then stamps the library id onto the indicator, and afterBindData shows or hides
 * seven fixed fields according to the same entries and marks the required ones. During editing,
 * four numeric fields are checked against a number pattern when evaltype is "20". F7 selection on
 * indctrtype receives permission parameters through beforeF7Select.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.container.FieldgroupPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorLibEntityService;
import kd.opmc.pbs.common.enums.FieldTypeEnum;

/**
 * Registered in registerListener as the before-F7 listener of the indctrtype control, so
 * beforeF7Select below runs for that field.
 */
public final class IndicatorEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 新增指标插件中可配置的字段
     */
    private static final List<String> CONFIGURABLE_FIELDS = Arrays
            .asList("indctrdesc", "evaltype", "unit", "evalcriteria", "evalmode",
                    "indctrsource", "remarks");
    /**
     * 需要校验的数字型字段
     */
    private static final List<String> VALIDATE_NUMBER_FIELDS = Arrays
            .asList("qualitytarget", "qualitydare", "qualitybase", "qualityres");
    /**
     * 字段规则界面Key
     */
    private static final String FIELD_OF_RULE_AP = "fieldofruleap";

    /**
     * 加载自定义编辑表单
     * * 指标库中配置的字段进行编辑
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        // The base metadata is loaded first; the generated panel is only appended to args, so the
        // form's own controls stay as they are.
        super.loadCustomControlMetas(args);

        // The parent view is looked up by page id through the session, because this form only
        // receives the library id from its parent's show parameters.
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        String parentPageId = formShowParameter.getParentPageId();
        IFormView parentView = SessionManager.getCurrent().getView(parentPageId);
        // Without a reachable parent view nothing is generated, and the form shows only its static
        // fields.
        if (parentView == null) {
            return;
        }
        // 获取指标库ID
        Long indicatorLibId = (Long) parentView.getFormShowParameter().getCustomParam("indicatorLibId");
        // The id is cast straight to Long; when the parent did not pass it, no rule fields are
        // built.
        if (indicatorLibId == null) {
            return;
        }
        // 查询指标库是否存在
        boolean exists = new IndicatorLibEntityService().isExists(indicatorLibId);
        // A library id that no longer exists also yields no panel, rather than an error.
        if (!exists) {
            return;
        }
        // 查询指标库中配置的字段
        DynamicObjectCollection indicatorLibEntryColl = new IndicatorLibEntityService().getIndicatorLibEntryColl(indicatorLibId);
        // A library with no configured entries returns before the panel is created, so args
        // receives no empty container.
        if (indicatorLibEntryColl == null || indicatorLibEntryColl.isEmpty()) {
            return;
        }
        // 创建指标规则页面
        FlexPanelAp fieldOfRuleAp = new FieldgroupPanelAp();
        // 设置字段节点的key
        fieldOfRuleAp.setKey(FIELD_OF_RULE_AP);
        // 设置字段节点的属性
        for (DynamicObject fieldInfo : indicatorLibEntryColl) {

            // The area field number is used as the id and key of both this control and the field
            // built in assembleField, which is how the control binds to its field. It is also the
            // key that afterBindData and propertyChanged compare against.
            String fieldKey = fieldInfo.getString("areafield.number");
            FieldAp fieldAp = new FieldAp();
            fieldAp.setId(fieldKey);
            fieldAp.setKey(fieldKey);
            fieldAp.setName(new LocaleString(fieldInfo.getString("fieldcustname")));
            fieldAp.setNoDisplayScaleZero(false);

            // 处理数字型字段
            if (VALIDATE_NUMBER_FIELDS.contains(fieldKey)) {
                // Only the four keys in VALIDATE_NUMBER_FIELDS fire update events, which makes
                // propertyChanged run for them and check their values as numbers.
                fieldAp.setFireUpdEvt(true);
            }
            // 设置字段
            fieldAp.setField(assembleField(fieldInfo));
            // 设置字段排版
            setFieldApStyle(fieldAp, fieldInfo);
            // 添加到字段节点中
            fieldOfRuleAp.getItems().add(fieldAp);
        }
        // 将字段节点加入自定义控件元数据
        Map<String, Object> mapEntry = new HashMap<>(16);
        // The entry is keyed by the panel key fieldofruleap, so the generated items are attached
        // to the control with that key; only the items part of the created control is passed on.
        mapEntry.put("id", fieldOfRuleAp.getKey());
        mapEntry.put("items", fieldOfRuleAp.createControl().get("items"));
        args.getItems().add(mapEntry);

    }

    /**
     * 组装字段
     *
     * @param fieldInfo
     * @return
     */
    private Field assembleField(DynamicObject fieldInfo) {
        // The area field reference supplies the type data (proptype, max, min, refkey and number),
        // while the library entry supplies the caption and the required flag.
        DynamicObject areaField = fieldInfo.getDynamicObject("areafield");
        // 根据基础字段属性值，演变出表单字段的属性值
        Field field = createField(areaField);
        // 设置字段的id和key
        String fieldKey = areaField.getString("number");
        // The id and key match the FieldAp built for the same entry in loadCustomControlMetas, so
        // control and field pair up.
        field.setId(fieldKey);
        field.setKey(fieldKey);
        // 设置字段的显示名称
        field.setName(new LocaleString(fieldInfo.getString("fieldcustname")));
        // 设置字段是否必填
        field.setMustInput(fieldInfo.getBoolean("ismustinput"));
        // Caption and required flag come from the library entry, so each library can rename a
        // field or make it required without changing the shared area field.
        return field;
    }

    /**
     * 创建字段
     *
     * @param areaField
     * @return
     */
    private Field createField(DynamicObject areaField) {
        // The switch below runs on the enum that getFieldPropEnum returns for the stored proptype
        // string.
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldPropEnum(areaField.getString("proptype"));
        // Max and min are read for every type but applied only to the text kinds; for example, a
        // Text area field with min 2 and max 50 becomes a TextField limited to 2 to 50 characters.
        int max = areaField.getInt("max");
        int min = areaField.getInt("min");
        switch (fieldTypeEnum) {
            // Plain multilingual text is single-line, while MuliLangGlTextProp below builds the
            // same class with multiple lines; setFieldApStyle also lays the two out differently.
            case MuliLangText:
                MuliLangTextField muliLangTextField = new MuliLangTextField();
                muliLangTextField.setMutiLine(false);
                muliLangTextField.setMaxLength(max);
                muliLangTextField.setMinLength(min);
                return muliLangTextField;
            case MuliLangGlTextProp:
                MuliLangTextField muliLangGlTextField = new MuliLangTextField();
                muliLangGlTextField.setMutiLine(true);
                muliLangGlTextField.setMaxLength(max);
                muliLangGlTextField.setMinLength(min);
                return muliLangGlTextField;
            // Large text and text area both become a TextAreaField with the same length limits.
            case LargeTextProp:
            case TextAreaProp:
                TextAreaField textAreaField = new TextAreaField();
                textAreaField.setMaxLength(max);
                textAreaField.setMinLength(min);
                return textAreaField;
            case Text:
                TextField textField = new TextField();
                textField.setMaxLength(max);
                textField.setMinLength(min);
                return textField;
            case Combo:
                // 构建枚举值
                ComboField comboField = new ComboField();
                // Options are chosen by the area field number. Only evaltype, status and period
                // get items, so a combo with any other number is built with no options.
                String key = areaField.getString("number");

                // The "20" option, captioned 定量, is the evaltype value that propertyChanged checks
                // before validating numeric fields.
                if (HRStringUtils.equals(key, "evaltype")) {
                    addComboItem(comboField, ResManager.loadKDString("定性", "IndicatorEditPlugin_1", "opmc-pbs-formplugin"), "10");
                    addComboItem(comboField, ResManager.loadKDString("定量", "IndicatorEditPlugin_2", "opmc-pbs-formplugin"), "20");
                }

                // Status options use the stored values "0" and "1"; the captions are loaded as
                // resources so they follow the user's language.
                if (HRStringUtils.equals(key, "status")) {
                    addComboItem(comboField, ResManager.loadKDString("禁用", "IndicatorEditPlugin_3", "opmc-pbs-formplugin"), "0");
                    addComboItem(comboField, ResManager.loadKDString("启用", "IndicatorEditPlugin_4", "opmc-pbs-formplugin"), "1");
                }

                // Period values run from "0" to "4", in the order day, week, month, quarter, year,
                // which is also the order in which they are listed.
                if (HRStringUtils.equals(key, "period")) {
                    addComboItem(comboField, ResManager.loadKDString("日", "IndicatorEditPlugin_5", "opmc-pbs-formplugin"), "0");
                    addComboItem(comboField, ResManager.loadKDString("周", "IndicatorEditPlugin_6", "opmc-pbs-formplugin"), "1");
                    addComboItem(comboField, ResManager.loadKDString("月", "IndicatorEditPlugin_7", "opmc-pbs-formplugin"), "2");
                    addComboItem(comboField, ResManager.loadKDString("季", "IndicatorEditPlugin_8", "opmc-pbs-formplugin"), "3");
                    addComboItem(comboField, ResManager.loadKDString("年", "IndicatorEditPlugin_9", "opmc-pbs-formplugin"), "4");
                }
                return comboField;
            case Date:
                // Date, check box, multi-select combo, date-time, long and integer fields are
                // created with their default settings.
                return new DateField();
            case Boolean:
                return new CheckBoxField();
            // Decimal fields get scale 2 and show zero instead of leaving the cell blank.
            case Decimal:
                // 创建小数类型字段
                DecimalField decimalField = new DecimalField();
                // 设置显示0
                decimalField.setZeroShow(true);
                // 设置精度
                decimalField.setScale(2);
                return decimalField;
            case Basedata:
                // 创建基础资料类型字段
                BasedataField basedataField = new BasedataField();
                // 设置基础资料类型
                basedataField.setBaseEntityNumber(areaField.getString("refkey"));
                // The refkey of the area field serves as both the base entity number and the base
                // entity id.
                basedataField.setBaseEntityId(areaField.getString("refkey"));
                basedataField.setViewDetail(false);
                basedataField.setOpenFuzzyQuery(false);

                return basedataField;

            case MulComboProp:
                return new MulComboField();
            case DateTimeProp:
                return new DateTimeField();
            case Attachment:
                // 创建附件类型字段
                AttachmentField attachmentField = new AttachmentField();
                // 设置附件类型字段的最大数量
                attachmentField.setMaxAtmCount(20);
                return attachmentField;
            case Long:
                return new BigIntField();
            case Integer:
                return new IntegerField();
            default:
                // Any other proptype throws a business exception, which aborts the whole metadata
                // load and not just this one field.
                throw new KDBizException("Unsupported field type: " + areaField.getString("proptype"));

        }
    }

    /**
     * 添加枚举项.
     *
     * @param caption 显示内容
     * @param value 值
     */
    private void addComboItem(ComboField comboField, String caption, String value) {
        // Items are appended to the field's item list, so the order of addComboItem calls is the
        // order shown in the drop-down.
        ComboItem comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(caption));
        comboItem.setValue(value);
        comboField.getItems().add(comboItem);
    }

    /**
     * 设置字段节点的排版样式
     *
     * @param fieldAp
     * @param fieldInfo
     */
    private void setFieldApStyle(FieldAp fieldAp, DynamicObject fieldInfo) {
        // The type is read again from the area field, independently of createField, so that both
        // methods branch on the same proptype.
        DynamicObject areaField = fieldInfo.getDynamicObject("areafield");
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldPropEnum(areaField.getString("proptype"));
        // Multilingual single-line text and attachments span a full row; other single-value fields
        // keep the default layout.
        if (FieldTypeEnum.MuliLangText.equals(fieldTypeEnum) || FieldTypeEnum.Attachment.equals(fieldTypeEnum)) {
            fieldAp.setFullLine(true);
        }

        // All three multi-line text kinds get a fixed 90px height and field style 2, and span the
        // full row.
        if (FieldTypeEnum.TextAreaProp.equals(fieldTypeEnum)
                || FieldTypeEnum.MuliLangGlTextProp.equals(fieldTypeEnum)
                || FieldTypeEnum.LargeTextProp.equals(fieldTypeEnum)) {
            // 设置字段高度
            fieldAp.setHeight(new LocaleString("90px"));
            // 设置字段样式
            fieldAp.setFieldStyle(2);
            // 设置字段占满一行
            fieldAp.setFullLine(true);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 所属分类注册过滤插件
        final BasedataEdit indctrTypeBaseDataEdit = getControl("indctrtype");
        // The control is fetched and cast to BasedataEdit; the listener added here is this plugin,
        // which filters indctrtype.
        indctrTypeBaseDataEdit.addBeforeF7SelectListener(this);
    }

    /**
     * 设置指标所属指标库
     *
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        // Runs before data binding, so the library id is already on the model when the form is
        // bound and later saved.
        super.beforeBindData(e);

        // 设置指标归属指标库
        IFormView parentView = getView().getParentView();
        Long indicatorLibId = parentView == null ? null : (Long) parentView.getFormShowParameter().getCustomParam("indicatorLibId");
        // Here the parent is reached through getParentView rather than the session lookup used in
        // loadCustomControlMetas, and the parameter indicatorLibId is read the same way; without a
        // parent the library stays empty.
        getView().getModel().setValue("indicatorlib", indicatorLibId);
    }

    /**
     * 根据指标库配置的字段，控制字段是否可见、必填
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        // The library entries are queried again here, because the entries used for the metadata
        // are not kept between the two callbacks.
        super.afterBindData(e);
        // 获取指标库
        IFormView parentView = getView().getParentView();
        Long indicatorLibId = parentView == null ? null : (Long) parentView.getFormShowParameter().getCustomParam("indicatorLibId");
        // 查询指标库配置的字段
        DynamicObjectCollection indicatorLibEntryColl = new IndicatorLibEntityService()
                .getIndicatorLibEntryColl(indicatorLibId);

        // 配置字段集合
        Set<String> configuredFieldNumbers = new HashSet<>(16);
        // mustInputFields is a subset of configuredFieldNumbers; both are keyed by area field
        // number.
        Set<String> mustInputFields = new HashSet<>(16);

        // 获取配置字段，设置新增指标中的字段可见
        for (DynamicObject fieldInfo : indicatorLibEntryColl) {
            // The same "areafield.number" key as in loadCustomControlMetas, so a number matches
            // both a generated field and a fixed configurable field.
            String fieldNumber = fieldInfo.getString("areafield.number");

            configuredFieldNumbers.add(fieldNumber);

            if (fieldInfo.getBoolean("ismustinput")) {
                mustInputFields.add(fieldNumber);
            }

        }
        // Only the seven fixed keys are toggled. For example, entries for indctrdesc (required)
        // and unit make those two visible, with indctrdesc required, and hide evaltype,
        // evalcriteria, evalmode, indctrsource and remarks.
        for (String field : CONFIGURABLE_FIELDS) {
            if (configuredFieldNumbers.contains(field)) {
                getView().setVisible(Boolean.TRUE, field);
                // 设置字段必填
                if (mustInputFields.contains(field)) {
                    setFieldMustInput(field);
                }
            } else {
                getView().setVisible(Boolean.FALSE, field);
            }
        }

        // Resetting the dirty flag keeps the visibility changes and the indicatorlib value set in
        // beforeBindData from counting as user edits.
        getModel().setDataChanged(false);
    }

    /**
     * Only TextEdit and BasedataEdit controls are made required; a control of any other type is
     * left unchanged.
     */
    private void setFieldMustInput(String fieldKey) {
        Object control = getControl(fieldKey);
        if (control instanceof TextEdit) {
            ((TextEdit) control).setMustInput(true);
        } else if (control instanceof BasedataEdit) {
            ((BasedataEdit) control).setMustInput(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the four numeric keys are checked; their update events are enabled in
        // loadCustomControlMetas.
        String name = e.getProperty().getName();
        if (VALIDATE_NUMBER_FIELDS.contains(name)) {
            // evaltype is read when one of the numeric fields changes, so switching evaltype later
            // does not recheck values already entered.
            String evalType = (String) getModel().getValue("evaltype");

            if (HRStringUtils.equals(evalType, "20")) {
                // 如果是定量的校验是否为有效的数字
                String value = (String) getModel().getValue(name);

                // Empty values are skipped. An invalid value shows an error notification, but it
                // stays in the model.
                if (!ObjectUtils.isEmpty(value) && !validateNumber(value)) {
                    String displayName = getModel().getProperty(name).getDisplayName().getLocaleValue();
                    getView().showErrorNotification(ResManager.loadKDString("字段“{0}”：须输入数字。",
                            "IndicatorEditPlugin_10", "opmc-pbs-formplugin", displayName));
                }
            }
        }
    }

    private boolean validateNumber(String value) {
        // Accepts optionally negative plain decimals without leading zeros: "-0.50", "12.0",
        // "0.00" and "7" match, while "007", "1.", "+3" and "1e3" do not.
        return value.matches("^-?([1-9]\\d*\\.\\d+|0\\.\\d*[1-9]\\d*|0\\.0+|[1-9]\\d*|0)$");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The key is compared without regard to case, and only indctrtype gets the extra
        // parameters.
        String fieldKey = event.getProperty().getName();
        if (HRStringUtils.equalsIgnoreCase("indctrtype", fieldKey)) {
            FormShowParameter showParameter = event.getFormShowParameter();
            // Parameters are put into the F7 list's show parameters as strings, so
            // organizationScopePermFlag is passed as "true" rather than as a Boolean.
            showParameter.getCustomParams().put("organizationScopePermFlag", Boolean.TRUE.toString());
            // The app id that this form checks rights against is forwarded, together with entity
            // pbs_indicatortype and its adminorgbo property.
            String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
            showParameter.getCustomParams().put("authorizedAppId", checkRightAppId);
            showParameter.getCustomParams().put("authorizedEntityNumber", "pbs_indicatortype");
            showParameter.getCustomParams().put("authorizedPropKey", "adminorgbo");
        }
    }
}
