/*
 * An ordered list of JSON nodes that stores null as JsonNull. Equality and hashing follow the
 * element list, and iteration runs in insertion order.
 */
package json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonArrayNode extends JsonNode implements Iterable<JsonNode>
{
	public final List<JsonNode> elements = new ArrayList<>();

	public void add(JsonNode element)
	{
		if (element == null)
		{
			element = JsonNull.INSTANCE;
		}
		elements.add(element);
	}

	@Override
	public String getAsString()
	{
		// Only a single-element array has a string form, taken from that element. For example, an
		// array holding just "x" yields "x", while an empty or two-element array throws
		// IllegalStateException.
		if (elements.size() == 1)
		{
			return elements.get(0).getAsString();
		}
		throw new IllegalStateException();
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj == this) || isAJsonArrayNodeThatIsEqual(obj);
	}

	private boolean isAJsonArrayNodeThatIsEqual(Object obj)
	{
		return (obj instanceof JsonArrayNode) && ((JsonArrayNode) obj).elements.equals(elements);
	}

	@Override
	public int hashCode()
	{
		return elements.hashCode();
	}

	@Override
	public Iterator<JsonNode> iterator()
	{
		return elements.iterator();
	}
}
