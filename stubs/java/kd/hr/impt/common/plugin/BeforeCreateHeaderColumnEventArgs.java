// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): template headers about to be created.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/** The header columns of the template, one format per entity; the plug-in may change them. */
public class BeforeCreateHeaderColumnEventArgs extends ImportEventArgs {
    private final List<ExportHeaderWriterFormat> headerWriterFormats;

    public BeforeCreateHeaderColumnEventArgs(String extParams, List<ExportHeaderWriterFormat> formats) {
        super(extParams);
        this.headerWriterFormats = formats;
    }

    public List<ExportHeaderWriterFormat> getHeaderWriterFormats() { return headerWriterFormats; }
}
