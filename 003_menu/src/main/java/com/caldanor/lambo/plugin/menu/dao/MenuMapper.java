/*
 * Declares the menu data queries; each returns rows as a list of string-to-string maps.
 */
package com.caldanor.lambo.plugin.menu.dao;

import java.util.List;
import java.util.Map;

public interface MenuMapper
{


    List<Map<String, String>> querySysConfig(String configType);

   
    List<Map<String, String>> queryVirtualApp();

   
    List<Map<String, String>> queryVirtualAppByBusiCode(String busiCode);
    
  
    List<Map<String, String>> queryVirtualAppMenu(String appCode);
    
 
    /**
     * The service passes its entCode value here unchanged as organId.
     */
    List<Map<String, String>> queryOrganToMenuType(String organId);

}
