/*
 * Holds one named value together with an optional display name, a schema data id and an integer
 * data type. It can be built from a SchemaDataItem, which leaves the value empty. The options
 * string is transient, so Gson serialization of items leaves it out. getOptionsList and
 * setOptionsList read and write options as a JSON string array.
 */
package at.zenvebex.android.entity;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import unnamed.OptionsListType;

public class ExtendedDataItem {
	private long schemaDataId;
	private String name;
	private String displayName;
	private String value;
	private int dataType;

	private transient String options;

	public ExtendedDataItem() {
		super();
		this.schemaDataId = 0;
		this.name = null;
		this.displayName = null;
		this.value = null;
		this.dataType = 0;
	}

	public ExtendedDataItem(String name, String value) {
		super();
		this.schemaDataId = 0;
		this.name = name;
		this.displayName = null;
		this.value = value;
		this.dataType = 0;
	}

	public ExtendedDataItem(long schemaDataId, String name, String displayName, String value,
			int dataType) {
		super();
		this.schemaDataId = schemaDataId;
		this.name = name;
		this.displayName = displayName;
		this.value = value;
		this.dataType = dataType;
	}

	/**
	 * Copies the id, names, type and options from the schema item and starts the value as an empty
	 * string, so hasValue stays false until a value is set.
	 */
	public ExtendedDataItem(SchemaDataItem dataItem) {
		super();
		this.schemaDataId = dataItem.getId();
		this.name = dataItem.getName();
		this.displayName = dataItem.getDisplayName();
		this.value = "";
		this.dataType = dataItem.getDataType();
		this.options = dataItem.getOptions();
	}

	public long getSchemaDataId() {
		return schemaDataId;
	}

	/**
	 * Two setSchemaDataId overloads exist. An int argument selects this one and is widened to
	 * long.
	 */
	public void setSchemaDataId(int schemaDataValuesId) {
		this.schemaDataId = schemaDataValuesId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * True only for a non-null name with at least one character left after trimming.
	 * ExtendedData.clearEmptyItem uses this together with hasValue.
	 */
	public boolean hasName() {
		return this.name != null && this.name.trim().length() > 0;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public boolean hasValue() {
		return this.value != null && this.value.trim().length() > 0;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setSchemaDataId(long schemaDataId) {
		this.schemaDataId = schemaDataId;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	/**
	 * Parses options with Gson into a list of strings. A null options string gives null rather
	 * than an empty list.
	 */
	public List<String> getOptionsList() {
		List<String> jsonElements;
		Gson gson = new Gson();
		Type listType = new OptionsListType(this).getType();
		jsonElements = gson.fromJson(options, listType);
		return jsonElements;
	}

	/**
	 * Stores the list as a JSON array string, which getOptionsList can parse back.
	 */
	public void setOptionsList(List<String> list) {
		this.options = new Gson().toJson(list);
	}
}
