/*
 * Gives the field-validation base plugin a fixed, immutable set of HR field keys to check:
 * "adminorg" and "employee".
 */
package kd.opmc.pbs.formplugin.web.tpl;

import java.util.Set;

import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.AbstractHRFieldValidateBillPlugin;

/**
 * 绩效域的字段校验插件
 *
 *
 */
public final class HRFieldValidateBillPlugin extends AbstractHRFieldValidateBillPlugin {

	private static final Set<String> HR_FIELDS = ImmutableSetUtil.of("adminorg", "employee");

	@Override
	public Set<String> getHRFields() {
		return HR_FIELDS;
	}
}
