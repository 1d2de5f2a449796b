/*
 * Serializable bean that carries one pushed system setting: a string key with an int value and
 * parameter type, plus an int phone field and a string token. Each field has a plain getter and
 * setter with no checks, so nulls and any int are stored as given. toString joins all five fields,
 * the token included.
 */
package com.telrivia.bean;

import java.io.Serializable;

public class PushSystemConfig implements Serializable {
	/**
	 * Fixed serial version, so serialized instances stay readable as long as the field layout is
	 * kept compatible.
	 */
	private static final long serialVersionUID = 8252195025453317778L;
	private String ConfigKey;
	private int ConfigValue;
	private int ParamType;
	/**
	 * Stored as an int, so a phone number longer than int range cannot be held here.
	 */
	private int Phone;
	private String Token;
	public String getConfigKey() {
		return ConfigKey;
	}
	public void setConfigKey(String configKey) {
		ConfigKey = configKey;
	}
	public int getConfigValue() {
		return ConfigValue;
	}
	public void setConfigValue(int configValue) {
		ConfigValue = configValue;
	}
	public int getParamType() {
		return ParamType;
	}
	public void setParamType(int paramType) {
		ParamType = paramType;
	}
	public int getPhone() {
		return Phone;
	}
	public void setPhone(int phone) {
		Phone = phone;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	@Override
	public String toString() {
		return "PushSystemConfig [ConfigKey=" + ConfigKey + ", ConfigValue="
				+ ConfigValue + ", ParamType=" + ParamType + ", Phone=" + Phone
				+ ", Token=" + Token + "]";
	}
}
