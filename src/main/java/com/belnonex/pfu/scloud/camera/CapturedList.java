/*
 * Groups the kinds of item a captured list can hold, each told apart by the R.id value from
 * getType: captured content, section headers and dummy placeholders.
 */
package com.belnonex.pfu.scloud.camera;

import com.belnonex.pfu.scansnapcloud.R;

import java.util.Locale;

class CapturedList {

    static class SectionItem extends BaseItem {
        final String m_title;

        SectionItem(final String format, final int k) {
            super();
            // Locale.US keeps the formatted number in ASCII digits whatever the device locale is.
            m_title = String.format(Locale.US, format, k);
        }

        @Override
        public int getType() {
            return R.id.section_type;
        }
    }

    static class DummyItem extends BaseItem {
        @Override
        public int getType() {
            return R.id.dummy_type;
        }
    }

    abstract static class BaseItem {
        public abstract int getType();
    }
}
