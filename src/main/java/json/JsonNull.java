/*
 * The JSON null value. Every JsonNull equals every other and all share one hash, so INSTANCE and
 * objects from the deprecated constructor are interchangeable.
 */
package json;

public final class JsonNull extends JsonNode
{
	public static final JsonNull INSTANCE = new JsonNull();

	@Deprecated
	public JsonNull()
	{
	}

	@Override
	public boolean equals(Object other)
	{
		return (this == other) || (other instanceof JsonNull);
	}

	@Override
	public int hashCode()
	{
		return JsonNull.class.hashCode();
	}
}
