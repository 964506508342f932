/*
 * ViewType has one value, the overlay kind elxCtrlViewTypeFld.
 */
package com.renberio.camtechfpv.lxCtrlView;

/**
 * Holds the kinds of control overlay; lxBasicView.getViewType tells which one a view is.
 */
public interface lxCtrlView {
    enum ViewType {
        elxCtrlViewTypeFld
    }
}
