package com.caldanor.lambo.plugin.permit;

/**
 * 判断用户是否用当前URL的访问权限
 *
 */
public interface IPermit {
    /**
     * 判断用户是否有该URL的访问权限
     */
    boolean urlHashPermit(String url);
}
