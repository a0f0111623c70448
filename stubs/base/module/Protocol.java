// Plain stand-in for the chat client (the host, not rebuilt): a chat server message, a type and
// named fields. Its line form is JSON, {"type":"TB_DATA","TIMESTAMP":5,"TB_ENTRY":[{…}]}: objects in
// arrays are messages, numbers in arrays are shorts. An absent number reads 0, an absent array empty.
package base.module;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Protocol {
	private final String type;
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public Protocol(String type) {
		this.type = type;
	}

	public static Protocol parse(String line) {
		JSONObject object = new JSONObject(line);
		return read(object.getString("type"), object);
	}

	private static Protocol read(String type, JSONObject object) {
		Protocol protocol = new Protocol(type);
		for (String name : object.keySet()) {
			Object value = object.get(name);
			if (value instanceof JSONArray) {
				protocol.fields.put(name, new Vector<Object>());
				for (Object element : (JSONArray) value) {
					protocol.addToArray(name, element instanceof JSONObject ? read(name, (JSONObject) element)
							: element instanceof Number ? (Object) ((Number) element).shortValue() : element);
				}
			} else if (!"type".equals(name)) {
				protocol.fields.put(name, value);
			}
		}
		return protocol;
	}

	public boolean isType(String type) {
		return this.type.equals(type);
	}

	public String getTypeName() {
		return type;
	}

	public boolean contains(String name) {
		return fields.containsKey(name);
	}

	private Number number(String name) {
		Object value = fields.get(name);
		return value == null ? 0 : (Number) value;
	}

	public long getLong(String name) {
		return number(name).longValue();
	}

	public int getInt(String name) {
		return number(name).intValue();
	}

	public short getShort(String name) {
		return number(name).shortValue();
	}

	public byte getByte(String name) {
		return number(name).byteValue();
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(fields.get(name));
	}

	public String getString(String name) {
		return (String) fields.get(name);
	}

	public Vector getArray(String name) {
		Object value = fields.get(name);
		return value == null ? new Vector<Object>() : (Vector) value;
	}

	@SuppressWarnings("unchecked")
	public void addToArray(String name, Object value) {
		((Vector<Object>) fields.computeIfAbsent(name, key -> new Vector<Object>())).add(value);
	}

	public <E extends Enum<E>> EnumSet<E> getArrayConstantsAsEnumSet(String name, Class<E> type) {
		EnumSet<E> constants = EnumSet.noneOf(type);
		for (Object constant : getArray(name)) {
			constants.add(Enum.valueOf(type, (String) constant));
		}
		return constants;
	}

	public void setLong(String name, long value) {
		fields.put(name, value);
	}

	public void setString(String name, String value) {
		fields.put(name, value);
	}

	@Override
	public String toString() {
		return type + " " + new JSONObject(fields);
	}
}
