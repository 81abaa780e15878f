/*
 * Prepares the message log list for display. It fills the channel and type filter dropdowns from
 * the msg_template combo metadata and swaps the raw channel and type codes in each fetched row for
 * their display text. It also shows the msgtemplatesc column as scene names. Those names go
 * through the msgTemplatescMap cache: beforePackageData loads the names for every id on the
 * current page, and packageData then reads them per cell. The loader must therefore run first for
 * a page's lookups to find anything.
 */
package kd.opmc.pbs.formplugin.web.msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pbs.business.domain.msg.service.MsgLogDomainService;
import kd.opmc.pbs.common.utils.EntityMetaDataUtils;

/**
 * 消息日志列表
 */
public final class MsgLogList extends HRDataBaseList {

	/**
	 * Maps scene id to scene name. Entries are only ever added, in beforePackageData, so names
	 * loaded for earlier pages stay available on later ones.
	 */
	private Map<Long, String> msgTemplatescMap = new ConcurrentHashMap<>(16);

	/**
	 * 重写过滤面板初始化事件初始化消息通道和消息类型下拉数据
	 *
	 * @param args
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		// Starts the domain service's asynchronous update each time the filter panel initialises,
		// before any combo setup.
		new MsgLogDomainService().updateMsgLogsByMsgIdAsync();
		List<ComboItem> msgChannelComboItemList = EntityMetaDataUtils.getEntityComboFieldItems("msg_template",
				"msgchannel");
		List<ComboItem> msgTypeComboItemList = EntityMetaDataUtils.getEntityComboFieldItems("msg_template", "msgtype");
		// Scheme and common filter columns both receive the same two item lists, matched on the
		// field names msgchannels and fmsgtype. Other columns keep their own items.
		List<SchemeFilterColumn> schemeFilterCols = args.getSchemeFilterColumns().stream()
				.map(filterCol -> (SchemeFilterColumn) filterCol).collect(Collectors.toList());
		for (SchemeFilterColumn schemeFilterColumn :schemeFilterCols){
			String fieldName = schemeFilterColumn.getFieldName();
			if (HRStringUtils.equals(fieldName, "msgchannels")) {
				schemeFilterColumn.setComboItems(msgChannelComboItemList);
			}
			if (HRStringUtils.equals(fieldName, "fmsgtype")) {
				schemeFilterColumn.setComboItems(msgTypeComboItemList);
			}
		}
		List<CommonFilterColumn> commonFilterCols = args.getCommonFilterColumns().stream()
				.map(commonFilterCol -> (CommonFilterColumn) commonFilterCol).collect(Collectors.toList());
		for (CommonFilterColumn commonFilterColumn :commonFilterCols){
			String fieldName = commonFilterColumn.getFieldName();
			if (HRStringUtils.equals(fieldName, "msgchannels")) {
				commonFilterColumn.setComboItems(msgChannelComboItemList);
			}
			if (HRStringUtils.equals(fieldName, "fmsgtype")) {
				commonFilterColumn.setComboItems(msgTypeComboItemList);
			}
		}
	}

	/**
	 * 重写创建数据提供器事件，替换消息通道和消息类型值为显示值
	 *
	 * @param args
	 */
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		Map<String, String> msgChannelMap = EntityMetaDataUtils.getEntityComboItemsMap("msg_template", "msgchannel");
		Map<String, String> msgTypeMap = EntityMetaDataUtils.getEntityComboItemsMap("msg_template", "msgtype");
		// The anonymous provider reads each page through the default getData and rewrites the rows
		// in place, so the list shows display text rather than stored codes.
		args.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				DynamicObjectCollection rows = super.getData(start, limit);
				if (!rows.isEmpty()) {
					for (DynamicObject row : rows) {
						String msgChannels = row.getString("msgchannels");
						// A value is replaced only when it is non-empty and the matching map has
						// entries. An empty map leaves the stored code as it is.
						if (HRStringUtils.isNotEmpty(msgChannels) && !msgChannelMap.isEmpty()) {
							row.set("msgchannels", msgChannelMap.get(msgChannels));
						}
						String msgType = row.getString("fmsgtype");
						if (HRStringUtils.isNotEmpty(msgType) && !msgTypeMap.isEmpty()) {
							row.set("fmsgtype", msgTypeMap.get(msgType));
						}
					}
				}
				return rows;
			}
		});
	}

	/**
	 * 预处理场景
	 *
	 * @param dataEvent
	 */
	@Override
	public void beforePackageData(BeforePackageDataEvent dataEvent) {
		DynamicObjectCollection msgLogObjs = dataEvent.getPageData();
		List<Long> msgTemplateScIds = new ArrayList<>(10);
		for (DynamicObject msgLogObj : msgLogObjs) {
			// msgtemplatesc holds comma-separated scene ids. Blank pieces, such as the middle of
			// "101,,102", are skipped, and every other piece must parse as a long or Long.valueOf
			// throws.
			String[] msgTemplateScIdStrs = msgLogObj.getString("msgtemplatesc").split(",");
			for (String msgTemplateScIdStr : msgTemplateScIdStrs) {
				if (!HRStringUtils.isBlank(msgTemplateScIdStr)) {
					msgTemplateScIds.add(Long.valueOf(msgTemplateScIdStr));
				}
			}
		}
		HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("msg_tplscene");
		QFilter idFilter = new QFilter("id", "in", msgTemplateScIds);
		// One query over all ids on the page fetches only id and name, rather than one lookup per
		// cell.
		DynamicObject[] msgTemplateScObjs = serviceHelper.queryOriginalArray("id,name", new QFilter[]{idFilter});
		for (DynamicObject msgTemplateScObj : msgTemplateScObjs) {
			msgTemplatescMap.put(msgTemplateScObj.getLong("id"), msgTemplateScObj.getString("name"));
		}
	}

	/**
	 * 重写设置列表数据事件处理消息模板场景显示值
	 *
	 * @param evt
	 */
	@Override
	public void packageData(PackageDataEvent evt) {
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
		// Only the msgtemplatesc column is reformatted; other columns keep the framework's
		// formatting.
		if (HRStringUtils.equals("msgtemplatesc", columnDesc.getKey())) {
			setMsgTemplateFormatValue(evt);
		}
	}

	/**
	 * 设置消息模板显示值
	 *
	 * @param dataEvent
	 */
	private void setMsgTemplateFormatValue(PackageDataEvent dataEvent) {
		DynamicObject msgLogObj = dataEvent.getRowData();
		String[] msgTemplateScIdStrs = msgLogObj.getString("msgtemplatesc").split(",");
		StringBuilder msgTemplateScSb = new StringBuilder();
		for (String msgTemplateScIdStr : msgTemplateScIdStrs) {
			if (!HRStringUtils.isBlank(msgTemplateScIdStr)) {
				// Ids missing from the cache, or mapping to a blank name, are left out of the
				// joined text.
				String msgTemplateScName = msgTemplatescMap.get(Long.valueOf(msgTemplateScIdStr));
				if (!HRStringUtils.isBlank(msgTemplateScName)) {
					msgTemplateScSb.append(msgTemplateScName);
					msgTemplateScSb.append(",");
				}
			}
		}
		// With names A and B the builder holds "A,B,", and the trailing comma is cut to give
		// "A,B". When no name was found the format value is not set, so the cell keeps its default
		// display.
		if (msgTemplateScSb.length() > 0) {
			dataEvent.setFormatValue(msgTemplateScSb.substring(0, msgTemplateScSb.length() - 1));
		}
	}
}
