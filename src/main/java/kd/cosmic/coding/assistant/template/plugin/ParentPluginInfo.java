/*
 * Describes one base class that a new plugin can inherit: its fully qualified name, the short name
 * after the last dot, and a display label. A static catalogue of these entries is filled once when
 * the class loads. The selection dialog filters the catalogue with match and shows each entry by
 * its short name through toString, because the info object itself is stored as the table cell. The
 * dialog lists entries in the order they were added.
 */
package kd.cosmic.coding.assistant.template.plugin;

import java.util.ArrayList;
import java.util.List;

public class ParentPluginInfo {
    public final String name;
    public final String simpleName;
    public final String label;

    public ParentPluginInfo(String name, String label) {
        this.name = name;
        this.label = label;
        // With no dot, lastIndexOf returns -1, so the substring starts at 0 and keeps the whole
        // name; "kd.bos.bill.AbstractBillPlugIn" gives "AbstractBillPlugIn".
        this.simpleName = name.substring(name.lastIndexOf('.') + 1);
    }

    @Override
    public String toString() {
        return simpleName;
    }

    public boolean match(String key) {
        // The short name is compared case-insensitively but the label only case-sensitively. An
        // empty key matches every entry because contains("") is true. For example, key "bill"
        // matches AbstractBillPlugIn through its lower-cased name.
        return this.simpleName.contains(key) || this.simpleName.toLowerCase().contains(key.toLowerCase()) || this.label.contains(key);
    }


    /**
     * Mutable and package-visible; the dialog reads it on every refresh.
     */
    static List<ParentPluginInfo> pluginInfos = new ArrayList<>();
    static {
        pluginInfos.add(new ParentPluginInfo("kd.bos.form.plugin.AbstractFormPlugin", "动态表单插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.form.plugin.AbstractMobFormPlugin", "动态表单插件(移动端)"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.bill.AbstractBillPlugIn", "单据界面插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.bill.AbstractMobBillPlugIn", "单据界面插件(移动端)"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.base.AbstractBasePlugIn", "基础资料插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractListPlugin", "标准单据列表插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractTreeListPlugin", "左树右表单据列表插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.StandardTreeListPlugin", "树形基础资料列表插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractMobListPlugin", "单据列表插件(移动端)"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.entity.plugin.AbstractOperationServicePlugIn", "单据操作插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.entity.botp.plugin.AbstractConvertPlugIn", "单据转换插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn", "单据反写插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.entity.plugin.AbstractPrintServicePlugin", "旧的打印插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.print.core.plugin.AbstractPrintPlugin", "新的打印插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.entity.report.AbstractReportListDataPlugin", "报表取数插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.entity.report.AbstractReportTreeDataPlugin", "报表树构造插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.report.plugin.AbstractReportFormPlugin", "报表界面插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.form.plugin.impt.BatchImportPlugin", "引入插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.list.plugin.AbstractListPlugin", "引出插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.bill.AbstractBillWebApiPlugin", "开放API插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.schedule.executor.AbstractTask", "后台任务插件"));
        pluginInfos.add(new ParentPluginInfo("kd.bos.workflow.engine.extitf.IWorkflowPlugin", "工作流插件"));
    }

}
