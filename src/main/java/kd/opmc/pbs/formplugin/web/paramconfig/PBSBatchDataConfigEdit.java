/*
 * Edit plugin that adds no behaviour of its own, so the form runs entirely on what HRDataBaseEdit
 * provides.
 */
package kd.opmc.pbs.formplugin.web.paramconfig;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class PBSBatchDataConfigEdit extends HRDataBaseEdit {
}
