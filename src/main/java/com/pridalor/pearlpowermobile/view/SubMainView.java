package com.pridalor.pearlpowermobile.view;

/**
 * The sub-menu variant of the home screen (opened by Weight loss): MainView gives it the
 * submainview layout, its own top menu and background, and the sub help index.
 */
public class SubMainView extends MainView {
}
