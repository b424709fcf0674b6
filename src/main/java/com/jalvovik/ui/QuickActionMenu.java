package com.jalvovik.ui;

/**
 * The map screen's quick action menu. The screen only declares a field of this type.
 */
public class QuickActionMenu {
}
