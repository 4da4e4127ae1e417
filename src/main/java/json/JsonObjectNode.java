/*
 * Holds JSON object members in an OrderedMap keyed by property name and stores null values as
 * JsonNull. Equality and hashing are delegated to the member map.
 */
package json;

import com.lib.json.internal.OrderedMap;

import java.util.Map;
import java.util.Set;

public final class JsonObjectNode extends JsonNode
{
	public final OrderedMap<String, JsonNode> members = new OrderedMap<>();

	public void add(String property, JsonNode value)
	{
		if (value == null)
		{
			value = JsonNull.INSTANCE;
		}
		members.put(property, value);
	}

	public Set<Map.Entry<String, JsonNode>> entrySet()
	{
		return members.entrySet();
	}

	@Override
	public boolean equals(Object o)
	{
		return (o == this) || isJsonObjectNodeAndEqual(o);
	}

	private boolean isJsonObjectNodeAndEqual(Object o)
	{
		return (o instanceof JsonObjectNode) && ((JsonObjectNode) o).members.equals(members);
	}

	@Override
	public int hashCode()
	{
		return members.hashCode();
	}
}
