/* Stand-in for the IntelliJ platform's LookupElementDecorator: wraps another lookup element. */
package com.intellij.codeInsight.lookup;

public abstract class LookupElementDecorator<T extends LookupElement> extends LookupElement {
    private final T delegate;

    protected LookupElementDecorator(T delegate) {
        // Lookup string and element are copied once; IntelliJ's decorator asks the delegate on
        // every call.
        super(delegate.getLookupString(), delegate.getPsiElement());
        this.delegate = delegate;
    }

    public T getDelegate() {
        return delegate;
    }

    @Override
    public java.util.Set<String> getAllLookupStrings() {
        return delegate.getAllLookupStrings();
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        delegate.renderElement(presentation);
    }
}
