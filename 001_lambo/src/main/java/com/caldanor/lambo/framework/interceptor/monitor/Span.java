/*
 * Mutable record of one monitored call: ids, addresses, timing and free-form key=value content.
 * toString renders the fields that are set as CRLF-separated lines, keyed by the tracer constants,
 * and cuts the result at 1024 characters. The local IPv4 addresses are looked up once when the
 * class loads and are appended to every rendering. setTracerIdBySpanId derives a tracer id from a
 * hyphenated span id. SystemContext keeps instances per thread, and MonitorFilter and
 * SystemContext.addSpan fill them.
 */
package com.caldanor.lambo.framework.interceptor.monitor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 监控的span
 * 
 */
public class Span {
	// 消费者标识
	public final static String TYPE_CONSUMER = "tracerConsumer";

	// 提供者标识
	public final static String TYPE_PROVIDER = "tracerProvider";

	// 请求发送方ip
	public final static String FROMIP = "tracerFromIP";

	// 响应者ip
	public final static String TOIP = "tracerToIP";

	// 父调用id
	public final static String PARENTID = "tracerParentId";

	// 调用id
	public final static String SPANID = "tracerSpanID";

	// 内容，为key=value 可扩充，可添加多值
	public final static String CONTENT = "tracerContent";

	// 调用时间戳
	public final static String STARTDATE = "tracerStartDate";

	// 该次服务调用关联的所有请求链id
	public final static String TRACERID = "tracerTracerID";

	// 服务名称
	public final static String SERVICEID = "tracerServiceID";

	// 方法名
	public final static String MEHODNAME = "tracerMethodName";

	// 是否抛出异常
	public final static String EXCEPTION = "tracerException";

	// 服务家族名称
	public final static String NAME = "tracerName";

	// span持续实际
	public final static String TIME = "tracerTime";

	// Consumer:消息接收者|Server:消息提供者。
	public final static String TYPE = "tracerType";

	// 获取服务器ip
	public final static String LOCALIP = "localip";

	// 服务span name
	public final static String SPANNAME = "tracerSpanName";

	// span id
	private String id = null;

	// 父id
	private String parentId = null;

	// 请求方ip
	private String fromIp = null;

	// 响应方ip
	private String toIp = null;

	// 内容
	private List<String> content = new ArrayList<String>();

	// 持续时间（ms）
	private int time = 0;

	// 开始时间
	private long startDate = 0L;

	// 是否进行抽样
	private boolean sample = true;

	// 服务名称
	private String name = null;

	// tracerID
	private String tracerId = null;

	// 服务名称
	private String serviceId = null;

	// Consumer:消息接收者|Server:消息提供者。
	private String type = null;

	/**
	 * Shared by all instances; once non-null, getLocalHostIP returns it without scanning the
	 * interfaces again.
	 */
	private static String localIp = null;

	static {
		// Static initializers run in textual order, so localIp is still null here and the scan
		// always runs once at class load.
		if (localIp == null)
			localIp = getLocalHostIP();
	}

	public Span(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFromIp() {
		return fromIp;
	}

	public void setFromIp(String fromIp) {
		this.fromIp = fromIp;
	}

	public String getToIp() {
		return toIp;
	}

	public void setToIp(String toIp) {
		this.toIp = toIp;
	}

	/**
	 * Returns the live list, so callers such as MonitorFilter add entries to it directly.
	 */
	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public boolean isSample() {
		return sample;
	}

	public void setSample(boolean sample) {
		this.sample = sample;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTracerId() {
		return tracerId;
	}

	public void setTracerId(String tracerId) {
		this.tracerId = tracerId;
	}

	/**
	 * 根据spanid来设置tracerid
	 * 
	 * @param spanId
	 */
	public void setTracerIdBySpanId(String spanId) {
		
		// Only a colon after the first character takes this branch. For "a:b-c-d" the part after
		// the colon is cut at its first hyphen, giving "a:b". The part after the colon must
		// contain a hyphen, or substring(0, -1) throws StringIndexOutOfBoundsException; parts
		// after a second colon are ignored.
		if(spanId.indexOf(":") > 0){
			//tracerid = 1111:2222222-111111-2222222;
			String[] s = spanId.split(":");
			s[1] = s[1].substring(0,s[1].indexOf("-"));
			tracerId = s[0] + ":" +s[1];
		}else{
			// Without a colon the id is cut at its first hyphen, e.g. "x-y-z" gives "x"; an id
			// without a hyphen throws here as well.
			tracerId = spanId.substring(0,spanId.indexOf("-"));
		}
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Same effect as adding to getContent() directly.
	 */
	public void addContext(String s) {
		content.add(s);
	}

	// 获取输出日志
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n " + SPANID + "=" + id);
		if (parentId != null) {
			sb.append("\r\n " + PARENTID + "=" + parentId);
		}
		if (fromIp != null) {
			sb.append("\r\n " + FROMIP + "=" + fromIp);
		}
		if (toIp != null) {
			sb.append("\r\n " + TOIP + "=" + toIp);
		}
		// Content lines are written in insertion order, each already in key=value form.
		for (int i = 0; i < content.size(); i++) {
			sb.append("\r\n " + content.get(i));
		}
		sb.append("\r\n " + Span.TIME + "=" + time);
		// A startDate of 0 means unset, so the timestamp line is left out.
		if (0L != startDate) {
			// A fresh formatter per call keeps toString free of shared formatter state.
			sb.append("\r\n " + STARTDATE + "="
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
							.format(startDate));
		}
		if (name != null) {
			sb.append("\r\n " + Span.NAME + "=" + name);
		}
		if (tracerId != null) {
			sb.append("\r\n " + Span.TRACERID + "=" + tracerId);
		}
		if (serviceId != null) {
			sb.append("\r\n " + Span.SERVICEID + "=" + serviceId);
		}
		if (type != null) {
			sb.append("\r\n " + Span.TYPE + "=" + type);
		}
		if (localIp != null) {
			sb.append("\r\n " + Span.LOCALIP + "=" + localIp);
		}
		String s = sb.toString();
		// 最长1024
		if(s.length() > 1024){
			s = s.substring(0,1024);
		}
		return s;
	}

	/**
	 * Joins the non-loopback IPv4 addresses of every interface with ':'; two addresses A and B
	 * give "A:B", and no match gives "".
	 */
	public static String getLocalHostIP() {
		if (localIp != null) {
			return localIp;
		}

		String result = "";
		try {
			Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface
					.getNetworkInterfaces();
			InetAddress ip = null;
			while (allNetInterfaces.hasMoreElements()) {
				NetworkInterface netInterface = allNetInterfaces
						.nextElement();
				Enumeration<InetAddress> addresses = netInterface
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					ip = addresses.nextElement();
					if (ip != null && ip instanceof Inet4Address
							&& !ip.getHostAddress().equals("127.0.0.1")) {
						result += ":" + ip.getHostAddress();
					}
				}
			}
			// Each match was prefixed with ':', so the leading separator is dropped.
			if (result.startsWith(":")) {
				result = result.substring(1);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Even an empty or partial result is cached, and since it is non-null no later call
		// rescans.
		localIp = result;
		return result;
	}

	/**
	 * Prints the tracer id derived from the sample span id.
	 */
	public static void main(String[] args) {
		Span s = new Span("");
		s.setTracerIdBySpanId("TJQ-4iylo0ZSni0F3oornXv:80884c4f72723f014f7334962e0105-80884c4f72723f014f733499b90128-80884c4f7333e5014f733499ce0191");
		System.out.println(s.getTracerId());
	}

}
