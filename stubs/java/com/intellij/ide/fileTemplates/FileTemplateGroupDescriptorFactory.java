/* Stand-in for the IntelliJ platform's FileTemplateGroupDescriptorFactory. */
package com.intellij.ide.fileTemplates;

public interface FileTemplateGroupDescriptorFactory {
    FileTemplateGroupDescriptor getFileTemplatesDescriptor();
}
