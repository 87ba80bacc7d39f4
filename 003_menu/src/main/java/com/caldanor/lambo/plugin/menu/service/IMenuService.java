/*
 * Defines the menu lookups callers use; the implementation passes each argument straight to the
 * matching mapper query and returns its rows.
 */
package com.caldanor.lambo.plugin.menu.service;

import java.util.List;
import java.util.Map;

public interface IMenuService
{

    List<Map<String, String>> querySysConfig(String configType);

    List<Map<String, String>> queryVirtualApp();


    List<Map<String, String>> queryVirtualAppByBusiCode(String busiCode);


    List<Map<String, String>> queryVirtualAppMenu(String appCode);

   
    List<Map<String, String>> queryOrganToMenuType(String entCode);
}
