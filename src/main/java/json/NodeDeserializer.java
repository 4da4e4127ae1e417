/*
 * A callback that converts a JsonNode into a T, given the target type and a
 * DeserializationContext.
 */
package json;

import java.lang.reflect.Type;

public interface NodeDeserializer<T>
{
	T deserialize(JsonNode json, Type typeOfT, DeserializationContext context);
}
