/*
 * A typed get/set contract keyed by strings. Options keeps each value type in its own table, so
 * one key used as both int and boolean holds two independent values.
 */
package com.telrilin.engine.storage;

public interface OptionsProvider {

	void setStringOption(String key, String value);

	void setFloatOption(String key, float value);

	void setLongOption(String key, long value);

	void setIntOption(String key, int value);

	void setBooleanOption(String key, boolean value);

	int getIntOption(String key, int defValue);

	int getIntOption(String key);

	boolean getBooleanOption(String key);

	boolean getBooleanOption(String key, boolean defValue);

	long getLongOption(String key, long defValue);

	float getFloatOption(String key, float defValue);

	String getStringOption(String key);

}
