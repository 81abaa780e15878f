/*
 * Creates or deletes pbs_certdetail rows in bulk after a form operation finishes. The batchinsert
 * operation builds addcount empty records and saves them in batches through batchGroupUpdate. The
 * del operation removes rows by an id range.
 */
package kd.opmc.pbs.formplugin.web.license.tool;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 证照明细批量生成与删除工具表单
 */
public class PBSLicenseBatchEdit extends HRDataBaseEdit {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operate = args.getOperateKey();
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("pbs_certdetail");
		int addcount = (Integer) getModel().getValue("addcount");
		List<DynamicObject> dynamicObjectList = new ArrayList<>(10);
		if ("batchinsert".equals(operate)) {
			for (int i = 0; i < addcount; i++) {
				DynamicObject dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
				// Both id and pid run from 1 to addcount, so an addcount of 3 gives ids 1, 2 and 3
				// on every run. groupid is the same fixed string on every row.
				dynamicObject.set("id", i + 1);
				dynamicObject.set("pid", i + 1);
				dynamicObject.set("groupid", "662");
				dynamicObjectList.add(dynamicObject);
			}
			// 分批保存，每批5000条
			List<List<DynamicObject>> dynamicObjectGroups = Lists.partition(dynamicObjectList, 5000);
			// Lists.partition yields views of at most 5000 rows each, so 12000 rows are saved as
			// 5000, 5000 and 2000.
			for (int i = 0; i < dynamicObjectGroups.size(); i++) {
				List<DynamicObject> subDynamicObjects = dynamicObjectGroups.get(i);
				batchGroupUpdate(subDynamicObjects);
			}
		}
		if ("del".equals(operate)) {
			// Deletes every pbs_certdetail row whose id is at most 10000000, which covers every id
			// batchinsert gives when addcount is no larger than that.
			hrBaseServiceHelper.deleteByFilter(new QFilter[]{new QFilter("id", "<=", 10000000)});
		}
	}

	private void batchGroupUpdate(List<DynamicObject> dynamicObjects) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("pbs_certdetail");
		hrBaseServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
	}

}
