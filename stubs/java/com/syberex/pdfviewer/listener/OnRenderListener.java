// Stand-in for the syberex PDF viewer library's render callback, which is not served here; the
// renderer is not rebuilt. See com.syberex.pdfviewer.PDFView.
package com.syberex.pdfviewer.listener;

public interface OnRenderListener {

    void onInitiallyRendered(int nbPages);
}
