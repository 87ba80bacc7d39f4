/*
 * Checks a user id and password against the record fetched through AuthBasicMapper, returning a
 * map of successFlag, errormsg and a User built from its columns. Failures are counted per user in
 * three in-memory maps owned by this bean, and eleven failures inside a thirty-minute window lock
 * the account, after which even the right password is refused.
 */
package com.caldanor.lambo.plugin.auth;

import com.caldanor.lambo.plantform.service.support.uc.javabean.User;
import com.caldanor.lambo.plugin.auth.dao.AuthBasicMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("authPluginService")
public class Authenthication implements IAuthentication {

	private Logger log = Logger.getLogger(Authenthication.class);
	// 账户错误密码次数统计(<UserId,TryCount>)
	private Map passwordTryCount = new HashMap();
	// 记录账户上次输入密码错误的时间(<userId, timeLong>)
	private Map passwordLastTryTime = new HashMap();
	// 记录用户是否被锁定(<userId, "1">)
	private Map userLocked = new HashMap();

	@Autowired
	private AuthBasicMapper authBasicMapper;

	@Override
	public synchronized Map authorization(String userId, String password) {
		Map userMap = authBasicMapper.findUserByUserId(userId);
		String errormsg = "";
		boolean successFlag = false;
		User user = null;
		// An unknown user is refused without touching any failure counter.
		if (userMap == null) {
			errormsg = "此用户不存在，请确认！";
			successFlag = false;
		} else {
			// 数据库中的用户密码
			String passwordInDataBase = userMap.get("PASSWORD") == null ? ""
					: (String) userMap.get("PASSWORD");
			// 比较密码
			if (password.equals(passwordInDataBase)
					&& userLocked.get(userId) == null) {
				// 密码正确，生成用户信息
				user = new User((String) userMap.get("USERID"));
				user.setUserName((String) userMap.get("USERNAME"));
				user.setNickName((String) userMap.get("USERNAME"));
				user.setEmail((String) userMap.get("EMAIL"));
				user.setPhoneNum((String) userMap.get("MOBILE"));
				user.setGroup((String) userMap.get("GROUPIN"));
				user.setNote((String) userMap.get("MOTTO"));
				successFlag = true;
				errormsg = "认证成功";
			} else {
				Date now = new Date();
				long currentTime = now.getTime();
				// 如果此用户是第一次登陆系统，将上次登录时间设置为当前时间(避免出现空指针异常，和后面的冗余代码)
				if (passwordLastTryTime.get(userId) == null) {
					passwordLastTryTime.put(userId, currentTime);
				}
				int tryCount = passwordTryCount.get(userId) == null ? 0
						: (Integer) passwordTryCount.get(userId);
				long lastTime = (Long) passwordLastTryTime.get(userId);

				// The stored time is set only on a first failure or a reset, so the window runs
				// from its first failure, not the latest one.
				if (currentTime - lastTime > 30 * 60 * 1000) {
					// 上次登录失败与本次登录时间相隔30分钟，重新计数
					passwordLastTryTime.put(userId, currentTime);
					tryCount = 1;
					passwordTryCount.put(userId, 1);
				} else {
					// 上次登录失败与本次登录时间相隔小于30分钟，尝试次数+1并记录
					tryCount = tryCount + 1;
					passwordTryCount.put(userId, tryCount);
				}
				// Ten failures leave one chance; the eleventh sets the lock, and while locked a
				// correct password also lands here and keeps counting.
				if (tryCount >= 11) {
					// 尝试次数达到阈值，锁定账户
					errormsg = "密码尝试次数过多，账户已被系统锁定！";
					userLocked.put(userId, "1");
				} else {
					errormsg = "用户密码输入错误，请检查！还剩余" + (11 - tryCount) + "次尝试机会";
				}
				successFlag = false;
			}
		}
		// User stays null whenever successFlag is false.
		Map resultMap = new HashMap();
		resultMap.put("successFlag", successFlag);
		resultMap.put("errormsg", errormsg);
		resultMap.put("user", user);
		return resultMap;
	}
}
