package com.syberex.pdfviewer;

public final class R {

  private R() {
  }

  public static final class color {

    public static final int colorHighlight = 2131099743;

    private color() {
    }
  }

  public static final class drawable {

    public static final int default_scroll_handle_bottom = 2131230933;
    public static final int default_scroll_handle_left = 2131230934;
    public static final int default_scroll_handle_right = 2131230935;
    public static final int default_scroll_handle_top = 2131230936;

    private drawable() {
    }
  }
}
