/*
 * Mutable request record with no explicit constructor. The address, action, parameters, GET flag
 * and tag describe the request. info and ok hold its outcome once it is known, and callBack is
 * stored alongside them. Fields that are never set stay null, false or 0.
 */
package aym.util.getservicesdata.old;

import java.util.Map;

/**
 * GetServicesDataUtil 的一个请求：地址、参数、方式，以及返回后的结果与回调
 */
@Deprecated
public class GetServicesDataQueue {
	private String ip;
	private String actionName;
	private Map<String, Object> params;
	private boolean isGet;
	private int tag;
	private String info;
	private boolean ok;
	private GetServicesDataUtil.IGetDataCallBack callBack;

	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public String getActionName() { return actionName; }
	public void setActionName(String actionName) { this.actionName = actionName; }
	public Map<String, Object> getParams() { return params; }
	public void setParams(Map<String, Object> params) { this.params = params; }
	public boolean isGet() { return isGet; }
	public void setGet(boolean isGet) { this.isGet = isGet; }
	public int getTag() { return tag; }
	public void setTag(int tag) { this.tag = tag; }
	/** 成功时为服务器返回的文本，失败时为错误信息 */
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public boolean isOk() { return ok; }
	public void setOk(boolean ok) { this.ok = ok; }
	public GetServicesDataUtil.IGetDataCallBack getCallBack() { return callBack; }
	public void setCallBack(GetServicesDataUtil.IGetDataCallBack callBack) { this.callBack = callBack; }
}
