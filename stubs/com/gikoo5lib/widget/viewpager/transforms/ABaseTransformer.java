// Stand-in for the maker's widget library com.gikoo5lib (not served): base of page transformers;
// each page is put back in its place before the subclass transforms it.
package com.gikoo5lib.widget.viewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(0);
        onTransform(page, position);
    }
}
