/*
 * Supplies a file-template group descriptor with a fixed title and the plugin icon, building a new
 * descriptor on every call.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory;
import com.kingdee.kddt.common.Icons;

public class CosmicModuleTemplateGroup implements FileTemplateGroupDescriptorFactory {
    @Override
    public FileTemplateGroupDescriptor getFileTemplatesDescriptor() {
        return new FileTemplateGroupDescriptor("Kingdee", Icons.KINGDEE);
    }
}
