/* Stand-in for the IntelliJ platform's OrderEnumerator: the module's one library. */
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.util.Processor;

public class OrderEnumerator {
    private final Module module;

    OrderEnumerator(Module module) {
        this.module = module;
    }

    public void forEachLibrary(Processor<? super Library> processor) {
        processor.process(new Library(module.getProject()));
    }
}
