/*
 * Shared string constants for the menu plugin, read through static fields.
 */
package com.caldanor.lambo.plugin.menu.tool;

public class Static
{

    public static String MENU_ADVANCE = "MENU_ADVANCE";

    public static String VIRTUAL_MENU_ROOT = "#";

}
