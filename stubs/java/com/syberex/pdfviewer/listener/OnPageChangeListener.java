// Stand-in for the syberex PDF viewer library's page callback, which is not served here; the
// renderer is not rebuilt. See com.syberex.pdfviewer.PDFView.
package com.syberex.pdfviewer.listener;

public interface OnPageChangeListener {

    /** page is zero-based. */
    void onPageChanged(int page, int pageCount);
}
