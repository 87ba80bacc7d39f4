/*
 * Spring service bean registered as menuService that delegates every lookup to the injected mapper
 * without filtering, caching or reshaping, so results, including empty lists or null, reach
 * callers exactly as the mapper returns them.
 */
package com.caldanor.lambo.plugin.menu.service;

import com.caldanor.lambo.plugin.menu.dao.MenuMapper;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("menuService")
public class MenuServiceImpl implements IMenuService
{
    private static Log log = LogFactory.getLog(MenuServiceImpl.class);

    /**
     * Field injection means the instance must come from the Spring container; one built with new
     * leaves this null, and every method would then throw NullPointerException.
     */
    @Autowired
    private MenuMapper menuMapper;

    @Override
    public List<Map<String, String>> querySysConfig(String configType)
    {
        return menuMapper.querySysConfig(configType);
    }
    
    @Override
    public List<Map<String, String>> queryVirtualApp()
    {
        return menuMapper.queryVirtualApp();
    }
    
    @Override
    public List<Map<String, String>> queryVirtualAppByBusiCode(String busiCode)
    {
        return menuMapper.queryVirtualAppByBusiCode(busiCode);
    }
    
    @Override
    public List<Map<String, String>> queryVirtualAppMenu(String appCode)
    {
        return menuMapper.queryVirtualAppMenu(appCode);
    }
    
    @Override
    public List<Map<String, String>> queryOrganToMenuType(String entCode){
        return menuMapper.queryOrganToMenuType(entCode);
    }
}
